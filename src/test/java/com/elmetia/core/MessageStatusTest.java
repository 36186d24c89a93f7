package com.elmetia.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.elmetia.model.BaseInfo;
import com.elmetia.tools.SortKeyUtils;
import com.elmetia.tools.TextFormatter;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class MessageStatusTest {

    @Test
    public void badgeFlagsAreOneBitStoreAndPostTheirChange() {
        final int[] posted = {0};
        Observer o = new Observer() {
            public void update(Observable obs, Object data) {
                posted[0]++;
            }
        };
        NotificationCenter.addObserver(o, "kt.newmsgstatus.changed");
        BadgeManager.setFlag(1, true);
        BadgeManager.setFlag(256, true);
        assertTrue(MessageStatus.hasNew(1));
        assertEquals(1, BaseInfo.newMessageFlag);
        BadgeManager.setFlag(1, false);
        NotificationCenter.removeObserver(o);
        assertEquals(3, posted[0]);
        assertFalse(MessageStatus.hasNew(1));
        assertTrue(MessageStatus.hasNew(256));
        assertFalse(MessageStatus.hasNew(4));
        assertEquals(0, BaseInfo.newMessageFlag);
    }

    @Test
    public void newerLastMessageIdIsStoredAndFlagsTheMessageBox() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppContext.setContext(ctx);
        MessageStatus.setFlag(1, false);
        UserManager.getInstance().onLastMsgIdResult(true, new JSONObject("{last_msg_id:'42'}"), null);
        assertEquals("42", PreferenceUtils.getPreferences(ctx).getString(UserManager.PREF_LAST_MSGID, null));
        assertTrue(MessageStatus.hasNew(1));
        MessageStatus.setFlag(1, false);
        UserManager.getInstance().onLastMsgIdResult(true, new JSONObject("{last_msg_id:'42'}"), null);
        UserManager.getInstance().onLastMsgIdResult(false, null, null);
        assertFalse(MessageStatus.hasNew(1));
    }

    @Test
    public void textRulesCountriesAndPluginErrors() {
        assertEquals("%s failed 100%%", TextFormatter.normalizeFormat("%@ failed 100%"));
        assertEquals("a\nb %1$s", TextFormatter.unescape("a\\nb %1$@"));
        assertEquals("elan", SortKeyUtils.sortKey(" Élan "));
        assertNull(SortKeyUtils.sortKey("  "));
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("86", CountryManager.findByCode(ctx, "cn").code);
        assertNull(CountryManager.findByCode(ctx, "ZZ"));
        AppContext.addPluginError("weibo", new KTPluginError(11005, "denied"));
        assertTrue(AppContext.getPluginErrorMessage(ctx).contains("weibo:\n[11005] denied"));
    }
}
