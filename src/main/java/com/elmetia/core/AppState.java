package com.elmetia.core;

import com.elmetia.model.MsgBoxMessage;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Runtime state of the SDK's UI, and the rewards claimed for the game.
 */
public class AppState {

    public interface AppearListener {
        void onAppear();
    }

    public interface DisappearListener {
        void onDisappear();
    }

    private static AppState instance;

    /** True while a touch is being handled by the window (it then swallows it). */
    public static boolean touchConsumed;
    /** True while the community window (or the chat dialog) shows. */
    public static boolean windowShowing;
    private static boolean sharing;
    public static ArrayList<MsgBoxMessage> cachedMessages = new ArrayList<MsgBoxMessage>();
    public static HashSet<String> cachedMessageIds = new HashSet<String>();

    /** Rewards claimed and not yet taken by the game. */
    public final ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();

    private AppearListener appearListener = new AppearListener() {
        public void onAppear() {
            setShowing(true);
        }
    };
    private DisappearListener disappearListener = new DisappearListener() {
        public void onDisappear() {
            setShowing(false);
        }
    };

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public static void setSharing(boolean b) {
        sharing = b;
    }

    public void setShowing(boolean showing) {
        windowShowing = showing;
    }

    public AppearListener getAppearListener() {
        return appearListener;
    }

    public DisappearListener getDisappearListener() {
        return disappearListener;
    }

    public void addRewards(ArrayList<KTRewardItem> items) {
        if (items != null) {
            synchronized (rewards) {
                rewards.addAll(items);
            }
        }
    }
}
