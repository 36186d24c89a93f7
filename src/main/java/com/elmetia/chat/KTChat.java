/*
 * Wraps the chat service's calls as static methods that answer only through NotificationCenter
 * events. Each request goes through call, which adds the params in key/value pairs, parses a
 * successful JSONObject with a Parser, and posts the success event with the parsed object, or the
 * failure event with a KTError. Two maps keyed by target id hold each session's last message and
 * unread count: requestSessionList fills them, sendMessage, requestMessages and deleteSession
 * update them, logout clears them, and unreadTotal feeds the badge in KTChatHelper. init
 * subscribes to the app's sign-in events so login and logout follow it.
 */
package com.elmetia.chat;

import android.content.Context;

import com.elmetia.core.AppContext;
import com.elmetia.core.Features;
import com.elmetia.core.UrlUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.net.ApiRequests;
import com.elmetia.open.KTError;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Static facade over the chat service (paths chat/...). Every call answers through
 * NotificationCenter: "kt.chat.*.success" with the result as data, or "kt.chat.*.failed" with
 * the KTError. Keeps the last session list's last messages and unread counts by target id.
 */
public class KTChat {

    /**
     * Filled from the session list and by sendMessage; the entry it replaces lets
     * requestSessionList tell that a session has a newer message.
     */
    private static final HashMap<String, KTChatMessage> lastMessages = new HashMap<String, KTChatMessage>();
    /**
     * Unread count per target id; requestMessages sets it to 0 and unreadTotal sums it.
     */
    private static final HashMap<String, Integer> unreadCounts = new HashMap<String, Integer>();

    /**
     * Turns a successful response's JSON into the event's data; a JSONException it throws becomes
     * the failure event.
     */
    private interface Parser {
        Object parse(JSONObject data) throws JSONException;
    }

    public static boolean isAvailable(Context context) {
        // Needs both the feature flag and a signed-in user.
        return Features.chatEnabled && LoginManager.isLoggedIn();
    }

    /** Signs the chat service in and out with the app (LoginManager's "kt.login" and "kt.logout"). */
    private static final Observer SIGN_IN = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only these two events are registered, so anything other than "kt.login" means
            // "kt.logout".
            if (((Event) data).isEvent("kt.login")) {
                login(AppContext.getContext());
            } else {
                logout(AppContext.getContext());
            }
        }
    };

    /** Sets the chat service up to follow the app's sign-in; a second call registers nothing new. */
    public static void init() {
        // One observer under both names; update tells the events apart.
        NotificationCenter.addObserver(SIGN_IN, "kt.login");
        NotificationCenter.addObserver(SIGN_IN, "kt.logout");
    }

    /** Signs the app's user in to the chat service: "kt.chat.user.login.success" (KTChatUser) or ".failed". */
    public static void login(Context context) {
        call("chat/login", true, "kt.chat.user.login.success", "kt.chat.user.login.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                return KTChatUser.from(data.getJSONObject("user"));
            }
        });
    }

    public static void logout(Context context) {
        // Clearing the caches keeps the next user's session list from being compared with the
        // previous user's messages; the logout event is posted with no request sent.
        lastMessages.clear();
        unreadCounts.clear();
        NotificationCenter.postNotification("kt.chat.user.logout.success");
    }

    /**
     * Posts the sessions as a List of KTChatUser and KTChatGroup in the service's order. A session
     * whose last message changed since the previous list and came from someone else is first
     * posted as "kt.chat.message.receive_success".
     */
    public static void requestSessionList(Context context) {
        call("chat/sessions", false, "kt.chat.sessionlist.get.success", "kt.chat.sessionlist.get.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                // A response without "sessions" throws, which call turns into the failed event.
                JSONArray array = data.getJSONArray("sessions");
                List<KTChatTarget> targets = new ArrayList<KTChatTarget>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject session = array.getJSONObject(i);
                    // Type 2 reads "group"; any other type, including a missing one (0), reads
                    // "user".
                    KTChatTarget target = session.optInt("type") == 2 ? KTChatGroup.parse(session.getJSONObject("group"))
                            : KTChatUser.from(session.getJSONObject("user"));
                    // A session without "last_message" stores null, which the check below skips.
                    KTChatMessage last = KTChatMessage.parse(session.optJSONObject("last_message"));
                    // put returns the previous message for the id: old "m1" and new "m2" from
                    // another user posts a receive event, while the first list ever has no old
                    // entry and posts none.
                    KTChatMessage old = lastMessages.put(target.getId(), last);
                    // A missing "unread" is stored as 0.
                    unreadCounts.put(target.getId(), session.optInt("unread"));
                    targets.add(target);
                    if (old != null && last != null && !last.id.equals(old.id) && !last.sender.isCurrentUser()) {
                        post("kt.chat.message.receive_success", last);
                    }
                }
                return targets;
            }
        });
    }

    public static void requestGroupInfo(Context context, String groupId, boolean refresh) {
        // GET with group_id; the event data is the KTChatGroup parsed from "group".
        call("chat/group/info", false, "kt.chat.groupinfo.request.success", "kt.chat.groupinfo.request.failed",
                new Parser() {
                    @Override
                    public Object parse(JSONObject data) throws JSONException {
                        return KTChatGroup.parse(data.getJSONObject("group"));
                    }
                }, "group_id", groupId);
    }

    /** Deletes the session on the service; with notify, the new session list is posted afterwards. */
    public static void deleteSession(final Context context, final KTChatTarget target, final boolean notify) {
        // The local entries go before the request, so they stay gone even if the delete fails.
        lastMessages.remove(target.getId());
        unreadCounts.remove(target.getId());
        call("chat/session/delete", true, "kt.chat.session.delete.success", "kt.chat.session.delete.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) {
                // Runs inside the parser, so the new list is asked for only after the service
                // reports success, and before the delete success event is posted.
                if (notify) {
                    requestSessionList(context);
                }
                // The event carries the target passed in, not anything from the response.
                return target;
            }
        }, "target_id", target.getId(), "type", String.valueOf(typeOf(target)));
    }

    public static KTChatMessage lastMessage(Context context, KTChatTarget target) {
        return lastMessages.get(target.getId());
    }

    public static int unreadMessageCount(Context context, KTChatTarget target) {
        Integer count = unreadCounts.get(target.getId());
        // A target never seen in a session list counts as 0.
        return count == null ? 0 : count;
    }

    /**
     * Package-private for KTChatHelper.updateNewStatus; sums the count of every target from the
     * last session list.
     */
    static int unreadTotal() {
        int total = 0;
        for (Integer count : unreadCounts.values()) {
            total += count;
        }
        return total;
    }

    /** Posts the blocked users as a List of KTChatUser. */
    public static void requestBlockedList(Context context) {
        call("chat/blocklist", false, "kt.chat.blocklist.get.success", "kt.chat.blocklist.get.failed", USERS);
    }

    public static void unblockUser(Context context, final KTChatUser user) {
        call("chat/unblock", true, "kt.chat.user.unblock.success", "kt.chat.user.unblock.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) {
                // The event carries the user passed in.
                return user;
            }
        }, "user_id", user.userId);
    }

    /** Posts the users one can start a chat with as a List of KTChatUser. */
    public static void requestUsers(Context context) {
        call("chat/users", false, "kt.chat.users.get.success", "kt.chat.users.get.failed", USERS);
    }

    /** Posts the conversation with the target (oldest first) as a List of KTChatMessage; the service marks it read. */
    public static void requestMessages(Context context, final KTChatTarget target) {
        call("chat/messages", false, "kt.chat.messages.get.success", "kt.chat.messages.get.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                JSONArray array = data.getJSONArray("messages");
                List<KTChatMessage> messages = new ArrayList<KTChatMessage>();
                for (int i = 0; i < array.length(); i++) {
                    messages.add(KTChatMessage.parse(array.getJSONObject(i)));
                }
                // The count is reset only when the messages parse, matching the service marking
                // them read.
                unreadCounts.put(target.getId(), 0);
                return messages;
            }
        }, "target_id", target.getId(), "type", String.valueOf(typeOf(target)));
    }

    /** Sends a text; posts "kt.chat.session.content.changed" (target), then "kt.chat.message.send.success" (KTChatMessage). */
    public static void sendMessage(Context context, final KTChatTarget target, String content) {
        call("chat/send", true, "kt.chat.message.send.success", "kt.chat.message.send.failed", new Parser() {
            @Override
            public Object parse(JSONObject data) throws JSONException {
                KTChatMessage msg = KTChatMessage.parse(data.getJSONObject("message"));
                // Becomes the session's last message, so the next session list finds this id
                // unchanged.
                lastMessages.put(target.getId(), msg);
                // Posted during parsing, so observers see content.changed before send.success.
                post("kt.chat.session.content.changed", target);
                return msg;
            }
        }, "target_id", target.getId(), "type", String.valueOf(typeOf(target)), "content", content);
    }

    public static int typeOf(KTChatTarget target) {
        // Any target that is not a KTChatGroup counts as type 1, matching the session list and
        // KTChatMessage.
        return target instanceof KTChatGroup ? 2 : 1;
    }

    /** Parses "users" as a List of KTChatUser. */
    private static final Parser USERS = new Parser() {
        @Override
        public Object parse(JSONObject data) throws JSONException {
            JSONArray array = data.getJSONArray("users");
            List<KTChatUser> users = new ArrayList<KTChatUser>();
            for (int i = 0; i < array.length(); i++) {
                users.add(KTChatUser.from(array.getJSONObject(i)));
            }
            return users;
        }
    };

    /**
     * Observers get the payload in the Event's data field.
     */
    private static void post(String name, Object data) {
        Event event = new Event(name);
        event.data = data;
        NotificationCenter.postNotification(event);
    }

    private static int call(String path, boolean post, final String success, final String failed, final Parser parser,
            String... params) {
        KTNetRequest request = ApiRequests.createRequest(UrlUtils.buildUrl(path), false, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean ok, Object data, Object error) {
                if (ok) {
                    try {
                        // The return skips the failure event.
                        post(success, parser.parse((JSONObject) data));
                        return;
                    } catch (JSONException e) {
                        // A parse failure replaces the transport error, so the failed event still
                        // carries a KTError.
                        error = new KTError(e.getMessage(), null, null);
                    }
                }
                post(failed, error);
            }
        });
        // Params are read in key/value pairs and an odd trailing key is dropped: ("a","1","b")
        // adds only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        // The post flag picks HTTP method code 1, otherwise 0.
        request.setHttpMethod(post ? 1 : 0);
        // Returns the request number from dispatch.
        return ApiRequests.dispatch(request);
    }
}
