/*
 * Round-trips a User through toJson and parse, and applies a Topic.TopicUpdate to a parsed Topic,
 * checking how values are normalised on the way.
 */
package com.elmetia.model;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void userSurvivesToJsonAndParse() throws Exception {
        User u = User.parse(json("{user_id:'u1',nickname:' Ann ',gender:5,last_like_date:1500000000,"
                + "friends:{count:12},sns_list:{weibo:'w1',qq:''},user_token:'t'}"));
        // Parsing the serialised copy must keep what the first parse produced.
        User back = User.parse(u.toJson());
        // The nickname is trimmed, gender 5 comes back as 0, and the date of 1500000000 seconds
        // also appears as 1500000000000 milliseconds.
        assertEquals("Ann", back.nickname);
        assertEquals(0, back.gender);
        assertEquals(1500000000L, back.lastLikeDate);
        assertEquals(1500000000000L, back.lastLikeDateMillis);
        assertEquals(12, back.friendCount);
        // The empty qq entry is not counted, leaving one network.
        assertEquals(1, back.snsCount);
        assertEquals("w1", back.getSnsValue("weibo"));
        assertEquals("t", back.userToken);
    }

    @Test
    public void topicUpdateAppliesFlagsAndReplies() throws Exception {
        Topic t = Topic.parse(json("{topic_id:3,is_favorited:1,replies:[]}"));
        assertNull(t.images); // neither images nor url
        Topic.TopicUpdate up = new Topic.TopicUpdate();
        up.fromJSON(json("{topic_id:3,is_liked:1,replies:[{reply_id:5,content:'hi'},null]}"), null);
        up.applyTo(t);
        assertTrue(t.liked);
        // The update has no is_favorited, and applying it clears the flag the topic was parsed
        // with.
        assertFalse(t.favorited);
        assertEquals(2, t.replies.size());
        assertEquals("hi", t.replies.get(0).content);
        // The null reply still becomes an entry, with id "0".
        assertEquals("0", t.replies.get(1).getId());
        Topic.TopicUpdate none = new Topic.TopicUpdate();
        none.fromJSON(json("{topic_id:3}"), null);
        none.applyTo(t);
        // An update without replies leaves the topic with no replies at all, not the earlier two.
        assertNull(t.replies);
    }
}
