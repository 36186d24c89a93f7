/*
 * Runs API requests against a CommunityServer started through TestServer and records their
 * callbacks in Result. Result.await keeps idling the main looper until a callback has arrived and
 * then requires exactly one. The tests cover counts on a parsed user, the error codes for a
 * signed-out call and an unreachable server, and that a cancelled request stays silent.
 */
package com.elmetia.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.api.RewardRequest;
import com.elmetia.login.LoginManager;
import com.elmetia.model.Topic;
import com.elmetia.model.User;
import com.elmetia.open.KTError;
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
            // Up to 2000 rounds of idling with 5 ms sleeps, at least ten seconds in all, before
            // giving up; a second callback would also fail the check below.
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

    @Test
    public void aUserCarriesTheServersTopicAndFriendCounts() throws Exception {
        String bob = server.createUser("bob", "pw", "Bob");
        String topic = server.addTopic(bob, "one");
        server.addTopic(bob, "two");
        server.addFriend(bob, server.createUser("cy", "pw", "Cy"));
        Result r = new Result();
        RewardRequest.getTopic(topic, r);
        User creator = ((Topic) r.await().data).creator;
        assertEquals(2, creator.topicCount);
        assertEquals(1, creator.friendCount);
    }

    @Test
    public void missingSignInAndFailedConnectionReachTheListenerAsKTError() throws Exception {
        Result signedOut = new Result();
        RewardRequest.deleteAllMessages(signedOut);
        // With nobody signed in, the request fails with code 11101.
        assertEquals(11101, signedOut.await().error.code);

        server.stop();
        Result refused = new Result();
        AccountApi.loginGameUser("g-1", refused);
        assertFalse(refused.await().success);
        // A refused connection reaches the listener as a KTError with code -1.
        assertEquals(-1, refused.error.code);
        // Restarted so that tearDown has a running server to stop.
        server = TestServer.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCancelledRequestNeverCallsBackEvenWhenItsAnswerCame() throws Exception {
        Result cancelled = new Result();
        int tag = AccountApi.loginGameUser("g-7", cancelled);
        // Loops while the main looper is idle, so it ends once the answer is queued there but not
        // yet delivered.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5); // until the answer waits on the main thread
        }
        // Cancelling by the tag returned at start drops the queued delivery.
        ApiRequests.cancelByTag(tag);

        Result again = new Result();
        AccountApi.loginGameUser("g-7", again);
        assertFalse(((User) again.await().data).newRegistered); // the first call did create the account
        // Idling runs anything still queued, so a late callback to the cancelled listener would
        // show up here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cancelled.calls);
    }
}
