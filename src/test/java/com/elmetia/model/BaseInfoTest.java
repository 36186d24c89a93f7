/*
 * Checks BaseInfo's static state. A parse sets the fields and posts kt.bi.updated, and a later
 * parse replaces the earlier values. Saving to preferences and loading back restores the earlier
 * document over a later one, and switches read as on only for the value "on".
 */
package com.elmetia.model;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanvotec.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class BaseInfoTest {

    /**
     * org.json accepts the unquoted keys and single-quoted strings used here.
     */
    private static final String DOC = "{app_info:{game_id:7,app_name:'Game'},switches:{cp_icon:'on',cp_moregame:'off'},"
            + "topic_config:{category_list:[{id:1,name:'News'}]},report_types:[{rtype:'spam',name:'Spam'}],"
            + "thirdparty_keys:{analytics_elmetia:'k1'}}";

    @Test
    public void parseSaveAndLoadRestoreTheDocument() {
        Context ctx = RuntimeEnvironment.getApplication();
        final int[] posted = {0};
        Observer o = new Observer() {
            public void update(Observable obs, Object data) {
                posted[0]++;
            }
        };
        NotificationCenter.addObserver(o, "kt.bi.updated");
        BaseInfo.parseBaseInfo(DOC);
        NotificationCenter.removeObserver(o);
        // One parse posts exactly one update notification.
        assertEquals(1, posted[0]);
        assertTrue(BaseInfo.isAvailable());
        assertEquals("News", BaseInfo.topicCategories.get(0).name);
        assertEquals("spam", BaseInfo.reportTypes.get(0).type);
        BaseInfo.saveToPreferences(ctx);

        // This parse replaces the saved document's values in memory; enabled 'off' makes the info
        // unavailable.
        BaseInfo.parseBaseInfo("{app_info:{game_id:9},switches:{cp_icon:'off'},enabled:'off'}");
        assertEquals(9, BaseInfo.gameId);
        assertFalse(BaseInfo.isSwitchOn(0));
        assertFalse(BaseInfo.isAvailable());

        // Loading the saved copy brings back the first document, game id 7 and its analytics key
        // included.
        BaseInfo.loadFromPreferences(ctx);
        assertEquals(7, BaseInfo.gameId);
        assertEquals("k1", BaseInfo.analyticsKeyForKt);
        assertTrue(BaseInfo.isAvailable());
    }

    @Test
    public void switchesAreOnOnlyForOn() {
        BaseInfo.parseBaseInfo("{switches:{cp_icon:'on',cp_moregame:'yes',cp_usergame:'off'}}");
        assertTrue(BaseInfo.isSwitchOn(0));
        // Index 0 follows cp_icon, as the later parse turning it off shows; "yes", "off" and an
        // index with no switch given all read as off.
        assertFalse(BaseInfo.isSwitchOn(1));
        assertFalse(BaseInfo.isSwitchOn(2));
        assertFalse(BaseInfo.isSwitchOn(5));
        BaseInfo.parseBaseInfo("{switches:{cp_icon:'off'}}");
        assertFalse(BaseInfo.isSwitchOn(0));
    }
}
