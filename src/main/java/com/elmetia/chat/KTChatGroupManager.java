/*
 * Shows the chat group as a single dialog held in static state. initChatGroupView checks
 * availability, stores the game code and posts the settings to a main-looper handler. That
 * handler's initChatGroupDialog builds the dialog, pushes a ChatPage onto the shared DialogWidget
 * and sizes the layout; initChatGroupView also registers a "kt.dismiss" observer. close removes
 * that observer and calls destroy, which releases the widget and dismisses the dialog. The dialog
 * clears its own field, while destroy nulls the widget so getInstance builds a fresh one next
 * time.
 */
package com.elmetia.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.model.BaseInfo;
import com.elmetia.chat.page.ChatPage;
import com.elmetia.core.AppContext;
import com.elmetia.core.AppState;
import com.elmetia.core.Features;
import com.elmetia.core.dialog.PageUtils;
import com.elmetia.res.R;
import com.elmetia.tools.Tools;
import com.elmetia.widget.DialogWidget;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class KTChatGroupManager {

    public static final String INTENT_KEY_CLOSE = "closedialog";

    /**
     * Set by initChatGroupDialog and cleared by the dialog on close or detach; while it is
     * showing, initChatGroupView does nothing.
     */
    static KTChatGroupDialog dialog;

    static Observer observer = null;

    private static DialogWidget chatGroupView;

    private static boolean pendingDisplay = false;

    /**
     * Must be set before the posted message runs, since initChatGroupDialog does nothing while it
     * is null.
     */
    public static String mGameCode;

    private static View closeButton;

    public static ViewGroup rootView;

    /**
     * Create a handler to initialize the chat group dialog
     */
    private static Handler createHandler() {
        // The main looper makes the dialog and view work run on the UI thread even when
        // initChatGroupView is called from another thread.
        return new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                initChatGroupDialog((KTChatGroupSettings) message.obj);
                return false;
            }
        });
    }

    /**
     * Close the chat group dialog
     */
    public static void close() {
        NotificationCenter.removeObserver(observer);
        destroy();
    }

    /** Destroy the chat group dialog */
    public static void destroy() {
        // The widget is released before the dialog is closed, and chatGroupView is nulled last so
        // the next open gets a new widget.
        if (chatGroupView != null) {
            chatGroupView.release(AppContext.getContext());
        }
		if (dialog != null) {
			dialog.close(AppContext.getContext());
		}
        chatGroupView = null;
    }

    public static DialogWidget getInstance() {
        // Lazily creates the one DialogWidget that every open reuses until destroy clears it.
        synchronized (KTChatGroupManager.class) {
            if (chatGroupView == null) {
                chatGroupView = new DialogWidget(AppContext.getContext());
            }
            return chatGroupView;
        }
    }

    /**
     * Initialize the chat group view as a dialog
     */
    public static void initChatGroupDialog(KTChatGroupSettings settings) {
        if (mGameCode != null) {
            Context context = AppContext.getContext();
            DialogWidget view = getInstance();

            HashMap<String, Object> params = new HashMap<String, Object>();
            pendingDisplay = false;
            params.put("chatType", 2);

            params.put("gameCode", mGameCode);

            dialog = new KTChatGroupDialog(context, view);
            settings.container = dialog;

            // The cast needs the context from AppContext to be an Activity, or it throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.chat_group_dialog, null);
            dialog.addView(rootView);
            View btnClose = rootView.findViewById(R.id.close_button);
            closeButton = btnClose;

            dialog.show();
            if (Features.adjustWindow) {
                Tools.applyWindowFlags((Activity) AppContext.getContext());
                Tools.applyWindowLayout((Activity) AppContext.getContext());
            }
            view.push(context, new ChatPage(context, null, params), null, null);
            AppState.getInstance().getAppearListener().onAppear();
            ViewGroup rootViewContainer = (ViewGroup) rootView.findViewById(R.id.chat_container);

            // sometimes, it may still need to remove the view itself from the parent
            ViewGroup parent = (ViewGroup) view.getContentView().getParent();
            // The reused content view may still sit in an earlier container, and ViewGroup.addView
            // throws IllegalStateException for a child that already has a parent.
            if (parent != null && parent.indexOfChild(view.getContentView()) != -1) {
                parent.removeView(view.getContentView());
            }

            rootViewContainer.addView(view.getContentView());
            // Set close button invisible when needed
            if (settings.closeable) {
                // Same shutdown path as the back key on the last page.
                btnClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppState.getInstance().getDisappearListener().onDisappear();
                        KTChatHelper.savePlayedAudioIds();
                        KTChatGroupManager.close();
                    }
                });
            } else {
                btnClose.setVisibility(View.GONE);
            }

            Resources resource = context.getResources();

            // compute the dialog width and height
            int[] screenSize = PageUtils.computeDialogSize(context, resource.getDimensionPixelSize(R.dimen.dialog_size_base), resource.getInteger(R.integer.dialog_aspect_numerator)
                    / Float.valueOf(resource.getInteger(R.integer.dialog_aspect_denominator)));
            // The size comes from a base dimension and a numerator/denominator ratio divided as
            // float, so 4 and 3 give 1.333 rather than 1.
            int w = screenSize[0];
            int h = screenSize[1];
            ViewGroup.LayoutParams param = rootView.getLayoutParams();
            param.width = w;
            param.height = h;
            rootView.setLayoutParams(param);

            // Published last, after sizing.
            KTChatGroupManager.rootView = rootView;
        }
    }

    public static void initChatGroupView(int skin, String gameCode) {
        if (!BaseInfo.isAvailable()) {
            return;
        }

        if (!KTChat.isAvailable(AppContext.getContext())) {
            return;
        }

        // Prevents a second dialog and duplicate observers while one is on screen.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        mGameCode = gameCode;
        KTChatGroupSettings settings = new KTChatGroupSettings();
        settings.closeable = true;
        settings.useTitleBar = false;
        settings.skin = skin;
        Handler handler = createHandler();
        // The callback ignores the what code; only obj, the settings, is read.
        Message message = handler.obtainMessage(1, settings);
        handler.sendMessage(message);

        // A new observer replaces the field each call, so the one before it is removed first.
        NotificationCenter.removeObserver(observer);
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data instanceof Event) {
                    // Unlike the close button and back key, this path does not save played audio
                    // ids.
                    if ("kt.dismiss".equals(((Event) data).name)) {
                        AppState.getInstance().getDisappearListener().onDisappear();
                        close();
                    }
                }
            }
        };

        NotificationCenter.addObserver(observer, "kt.dismiss");
    }

    public static void setCloseButtonEnable(boolean clickable) {
        // Does nothing until a dialog has been built.
        if (closeButton != null) {
            closeButton.setClickable(clickable);
        }
    }

}
