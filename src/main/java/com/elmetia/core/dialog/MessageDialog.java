/*
 * Shows a text message in a page framed by DialogFactory with a title and a back button. The text
 * goes into message_text once the view is created, and the page reports its visibility to
 * ActionLogger as it is shown, hidden or closed.
 */
package com.elmetia.core.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.page.BasePage;
import com.elmetia.res.R;

public class MessageDialog extends BasePage {

	private String message;
	private String title;

	public MessageDialog(Context context, String message, String title) {
		super(context, null);
		this.message = message;
		this.title = title;
	}

	@Override
	public int[] getCustomSize() {
		return null;
	}

	@Override
	protected View createView(Context context) {
		DialogFactory.DialogConfig config = new DialogFactory.DialogConfig();
		config.title = title;
		config.showBackButton = true;
		// A null or empty title leaves the frame's title as the layout has it. The back button
		// calls goBack on this page.
		return DialogFactory.createDialogView(context, this, config);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_page;
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		TextView v = (TextView) view.findViewById(R.id.message_text);
		v.setText(message);
		// Sets the message text before refresh runs, so the refresh sees the filled view.
		refresh();
	}

	@Override
	public void onClose(Context context) {
		message = null;
		// Visibility is reported false before the base class closes or hides the page, and true
		// only after the base class has shown it.
		ActionLogger.setPageVisible(context, false);
		super.onClose(context);
	}

	@Override
	public void onHide(Context context) {
		ActionLogger.setPageVisible(context, false);
		super.onHide(context);
	}

	@Override
	public void onShow(Context context) {
		super.onShow(context);
		ActionLogger.setPageVisible(context, true);
	}

	@Override
	public void onClick(View view) {
	}

}
