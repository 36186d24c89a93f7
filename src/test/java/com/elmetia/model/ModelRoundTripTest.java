package com.elmetia.model;

import static org.junit.Assert.*;

import com.elmetia.core.AppState;
import com.elmetia.net.response.RewardResponse;
import com.elmetia.open.KTRewardItem;
import com.elmetia.protocol.response.MsgListResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest {

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void userSurvivesToJsonAndParse() throws Exception {
        User u = User.parse(json("{user_id:'u1',nickname:' Ann ',gender:5,last_like_date:1500000000,"
                + "friends:{count:12},sns_list:{weibo:'w1',qq:''},user_token:'t'}"));
        User back = User.parse(u.toJson());
        assertEquals("Ann", back.nickname);
        assertEquals(0, back.gender);
        assertEquals(1500000000L, back.lastLikeDate);
        assertEquals(1500000000000L, back.lastLikeDateMillis);
        assertEquals(12, back.friendCount);
        assertEquals(1, back.snsCount);
        assertEquals("w1", back.getSnsValue("weibo"));
        assertEquals("t", back.userToken);
    }

    @Test
    public void userMergeCopyAndPublicUser() throws Exception {
        User u = User.parse(json("{user_id:'u1',nickname:'Ann',friends:{count:3},city:'Rome'}"));
        u.mergeFrom(User.parse(json("{user_id:'u1',nickname:'',city:'Oslo',friends:{count:0}}")));
        assertEquals("Ann", u.nickname);
        assertEquals("Oslo", u.city);
        assertEquals(3, u.friendCount);
        User c = u.copy();
        assertNotSame(u, c);
        assertEquals("Oslo", c.toKTUser().getCity());
        RankedUser r = new RankedUser();
        r.fromJSON(json("{friend_rank:'4',user_id:'x'}"), null);
        assertEquals(4L, r.toKTUser().getRank());
    }

    @Test
    public void topicUpdateAppliesFlagsAndReplies() throws Exception {
        Topic t = Topic.parse(json("{topic_id:3,is_favorited:1,replies:[]}"));
        Topic.TopicUpdate up = new Topic.TopicUpdate();
        up.fromJSON(json("{topic_id:3,is_liked:1,replies:[{reply_id:5,content:'hi'},null]}"), null);
        up.applyTo(t);
        assertTrue(t.liked);
        assertFalse(t.favorited);
        assertEquals(2, t.replies.size());
        assertEquals("hi", t.replies.get(0).content);
        assertEquals("0", t.replies.get(1).getId());
        Topic.TopicUpdate none = new Topic.TopicUpdate();
        none.fromJSON(json("{topic_id:3}"), null);
        none.applyTo(t);
        assertNull(t.replies);
    }

    @Test
    public void feedItemAndAuthorizationHoldTheirParts() throws Exception {
        FeedItem f = new FeedItem();
        f.fromJSON(json("{type:'promotion',game_id:'g1',name:'Go'}"), null);
        assertEquals("Go", ((GameDetail) f.item).name);
        assertEquals("g1", f.item.getId());
        f = new FeedItem();
        f.fromJSON(json("{type:'topic',topic_id:4}"), null);
        assertEquals("4", f.item.getId());
        f = new FeedItem();
        f.fromJSON(json("{type:'ad'}"), null);
        assertNull(f.item);

        UserAuthorization a = new UserAuthorization();
        a.fromJSON(json("{user_id:'u',authorized_games:[{game_id:'g1',name:'A'},5]}"), null);
        ArrayList<AuthorizedGame> games = a.getAuthorizedGames();
        assertEquals(2, games.size());
        assertEquals("A", games.get(0).name);
        assertNull(games.get(1).getId());
    }

    @Test
    public void rewardsAndMessagePagesParse() throws Exception {
        GameReward g = new GameReward();
        g.fromJSON(json("{game_id:1,has_reward:1,reward:{msg_id:'m',contents:[{name:'coin',count:100},null]}}"), null);
        assertTrue(g.hasReward);
        assertEquals(2, g.rewards.size());
        assertEquals(100, ((KTRewardItem) g.rewards.get(0)).count);
        assertEquals(0, ((KTRewardItem) g.rewards.get(1)).count);

        RewardResponse res = new RewardResponse();
        res.fromJSON(json("{reward_id:'m7',rewards:[{name:'gem',count:2}]}"), null);
        assertTrue(res.containsReward("m7"));
        assertFalse(res.containsReward("m8"));
        int before = AppState.getInstance().rewards.size();
        AppState.getInstance().addRewards(res.getRewards());
        assertEquals("gem", AppState.getInstance().rewards.get(before).name);

        MsgListResponse page = new MsgListResponse();
        page.fromJSON(json("{next_cursor:'15',messages:[{msg_id:'9',status:'0',notice:'n'}]}"), null);
        assertEquals(15, Integer.parseInt(page.nextCursor));
        MsgBoxMessage m = (MsgBoxMessage) page.getMessages().get(0);
        assertEquals("9", m.id);
        assertEquals("0", m.status);
    }

    @Test
    public void ssoStateKeepsUserAndPermitsOnlyWithinItsWindow() throws Exception {
        SsoState s = new SsoState();
        s.user = User.parse(json("{user_id:'u1',nickname:'Ann'}"));
        assertTrue(s.isWithinDisableWindow());
        s.verifyCount = SsoState.MAX_VERIFY_COUNT;
        SsoState back = new SsoState();
        back.fromJSON(s.toJSON(), null);
        assertEquals("u1", back.user.userId);
        assertFalse(back.isWithinDisableWindow());
        back.resetVerifyCount();
        assertTrue(back.isWithinDisableWindow());
        back.disableTime = System.currentTimeMillis() - 1;
        assertFalse(back.isWithinDisableWindow());
    }
}
