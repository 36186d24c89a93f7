package com.elmetia.tools;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elmetia.login.LoginManager;
import com.elmetia.model.User;

/**
 * Session and window helpers.
 */
public class Tools {

    /** The signed-in user's token, or null when signed out. */
    public static String getLoginToken() {
        User user = LoginManager.getLoginUser();
        return user == null ? null : user.userToken;
    }

    /** Keeps the game's full-screen look: full screen, navigation hidden (immersive). */
    public static void applyWindowFlags(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Lets the soft keyboard resize the layout, so input fields stay in sight. */
    public static void applyWindowLayout(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
