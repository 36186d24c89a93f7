/*
 * Hosts the chat group's page stack in a loading dialog. The back key lets the shared DialogWidget
 * pop pages until one is left; from the last page it notifies the disappear listener, saves played
 * audio ids and asks KTChatGroupManager to close everything.
 */
package com.elmetia.chat;

import android.content.Context;
import android.os.Bundle;

import com.lanvotec.util.DialogUtils;
import com.elmetia.core.AppState;
import com.elmetia.core.dialog.BaseLoadingDialog;
import com.elmetia.widget.DialogWidget;

public class KTChatGroupDialog extends BaseLoadingDialog {

    private DialogWidget widget;

    public KTChatGroupDialog(Context context, DialogWidget widget) {
        super(context);
        this.widget = widget;
    }

	@Override
	public void close(Context context) {
		super.onDetachedFromWindow();
		DialogUtils.dismiss(this);
		// Clearing the manager's static reference here and on detach lets a later
		// initChatGroupView open a new dialog.
		KTChatGroupManager.dialog = null;
	}

    @Override
    public void onBackPressed() {
        // Only the last remaining page closes the whole chat; deeper pages are popped by the
        // widget.
        if (widget.getPageCount() <= 1) {
            AppState.getInstance().getDisappearListener().onDisappear();
            KTChatHelper.savePlayedAudioIds();
            KTChatGroupManager.close();
            return;
        }
        widget.onBackPressed(this.getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		KTChatGroupManager.dialog = null;
	}
}
