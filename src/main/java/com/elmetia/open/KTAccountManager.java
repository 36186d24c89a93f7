/*
 * Groups the callback interfaces that the public account API uses to report login results, login
 * status changes and nickname changes to the game.
 */
package com.elmetia.open;

/**
 * The public account API's listener types.
 */
public class KTAccountManager {

    public interface KTLoginListener {
        void onLoginResult(boolean success, KTUser user, KTError error);
    }

    /**
     * Like KTLoginListener, but it also passes the game's own user id.
     */
    public interface KTGameUserLoginListener {
        void onLoginResult(boolean success, String gameUserId, KTUser user, KTError error);
    }

    public interface OnLoginStatusChangedListener {
        void onLoginStatusChanged(boolean loggedIn, KTUser user);
    }

    public interface OnSetNicknameListener {
        void onSetNicknameResult(boolean success, String nickname, KTUser user, KTError error);
    }
}
