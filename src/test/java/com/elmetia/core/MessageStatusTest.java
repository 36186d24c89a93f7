/*
 * Checks that a successful last-message-id result stores the id in the preferences without raising
 * message flag 1. A later failed result with null data must leave the stored id in place.
 */
package com.elmetia.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanvotec.util.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageStatusTest {

    @Test
    public void newerLastMessageIdIsStoredWithoutTheBadge() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppContext.setContext(ctx);
        // Clears flag 1 first, so the final assertFalse shows that the result did not set it.
        MessageStatus.setFlag(1, false);
        UserManager.getInstance().onLastMsgIdResult(true, new JSONObject("{last_msg_id:'42'}"), null);
        // A failure with null data must neither throw nor overwrite the stored "42".
        UserManager.getInstance().onLastMsgIdResult(false, null, null);
        assertEquals("42", PreferenceUtils.getPreferences(ctx).getString(UserManager.PREF_LAST_MSGID, null));
        assertFalse(MessageStatus.hasNew(1));
    }
}
