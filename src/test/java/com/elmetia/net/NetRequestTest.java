package com.elmetia.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.model.MsgBoxMessage;
import com.elmetia.model.RewardResult;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
import com.elmetia.protocol.response.MsgListResponse;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    private CommunityServer server;

    /** Records the callbacks, which come on the main looper. */
    static class Result implements KTNetRequestListener {
        int calls;
        boolean success;
        Object data;
        KTError error;

        @Override
        public void onNetRequestComplete(KTNetRequest request, boolean ok, Object d, Object e) {
            calls++;
            success = ok;
            data = d;
            error = (KTError) e;
        }

        Result await() throws InterruptedException {
            for (int i = 0; i < 2000 && calls == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(1, calls);
            return this;
        }
    }

    @Before
    public void setUp() {
        server = TestServer.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LoginManager.setLoginUser(null, false);
        server.stop();
    }

    private void signIn(String userId) {
        User user = new User();
        user.userId = userId;
        user.userToken = server.issueToken(userId);
        LoginManager.setLoginUser(user, false);
    }

    @Test
    public void signedInUserReadsItsMessageBoxPageByPage() throws Exception {
        String id = server.createUser("ann@example.com", "secret", "Ann");
        for (int i = 0; i < 3; i++) {
            server.addMessage(id, 1, "m" + i, "hello", "msgbox", "", "coin:10");
        }
        Result login = new Result();
        AccountApi.loginWithEmail("ann@example.com", "secret", login);
        User user = (User) login.await().data;
        assertTrue(login.success);
        assertEquals("Ann", user.nickname);
        LoginManager.setLoginUser(user, false);

        Result first = new Result();
        RewardRequest.getMessages(0, 2, first);
        MsgListResponse page = (MsgListResponse) first.await().data;
        assertEquals(2, page.getMessages().size());
        assertEquals("m2", ((MsgBoxMessage) page.getMessages().get(0)).title);
        assertEquals("0", ((MsgBoxMessage) page.getMessages().get(0)).status);

        Result second = new Result();
        RewardRequest.getMessages(Integer.parseInt(page.nextCursor), 2, second);
        MsgListResponse rest = (MsgListResponse) second.await().data;
        assertEquals(1, rest.getMessages().size());
        assertEquals("m0", ((MsgBoxMessage) rest.getMessages().get(0)).title);
        assertEquals("0", rest.nextCursor);
    }

    @Test
    public void aRewardIsClaimedOnceThenTheServerAnswersAnError() throws Exception {
        String id = server.createUser("bob", "pw", "Bob");
        String msgId = server.addMessage(id, 1, "Gift", "coins", "", "", "coin:100");
        signIn(id);

        Result first = new Result();
        RewardRequest.claimReward(msgId, "device-1", first);
        RewardResult result = (RewardResult) first.await().data;
        assertEquals(100, result.rewards.get(0).count);

        Result again = new Result();
        RewardRequest.claimReward(msgId, "device-1", again);
        again.await();
        assertFalse(again.success);
        assertEquals(40901, again.error.code);
        assertEquals("Reward already claimed", again.error.description);
    }

    @Test
    public void missingSignInAndFailedConnectionReachTheListenerAsKTError() throws Exception {
        Result signedOut = new Result();
        RewardRequest.deleteAllMessages(signedOut);
        assertEquals(11101, signedOut.await().error.code);

        server.stop();
        Result refused = new Result();
        AccountApi.loginGameUser("g-1", refused);
        assertFalse(refused.await().success);
        assertEquals(-1, refused.error.code);
        server = TestServer.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCancelledRequestNeverCallsBackEvenWhenItsAnswerCame() throws Exception {
        Result cancelled = new Result();
        int tag = AccountApi.loginGameUser("g-7", cancelled);
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5); // until the answer waits on the main thread
        }
        ApiRequests.cancelByTag(tag);

        Result again = new Result();
        AccountApi.loginGameUser("g-7", again);
        assertFalse(((User) again.await().data).newRegistered); // the first call did create the account
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cancelled.calls);
    }
}
