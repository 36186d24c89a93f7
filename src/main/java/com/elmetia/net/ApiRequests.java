package com.elmetia.net;

import android.text.TextUtils;

import com.elmetia.core.UrlUtils;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.tools.Tools;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.NotificationCenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the server's requests, dispatches them with the signed-in user's token (parameter
 * "token") and keeps them by tag until they answer, so that a page can cancel its own.
 */
public class ApiRequests {

    private static final AtomicInteger lastTag = new AtomicInteger();
    private static final Map<Integer, KTNetRequest> pending = new ConcurrentHashMap<Integer, KTNetRequest>();

    /** loginRequired: without a signed-in user the listener gets KTError 11101 and nothing is sent. */
    public static KTNetRequest createRequest(String url, boolean loginRequired, final KTNetRequestListener listener) {
        Request request = new Request(url, new KTNetRequestListener() {
            @Override
            public void onNetRequestComplete(KTNetRequest req, boolean success, Object data, Object error) {
                pending.remove(req.getTag());
                if (listener != null) {
                    listener.onNetRequestComplete(req, success, data, error);
                }
                // the server refused the signed-in user's token: the window signs out and offers the login page
                if (error instanceof KTError && ((KTError) error).code == 11101 && LoginManager.isLoggedIn()) {
                    NotificationCenter.postNotification("kt.token.expired");
                }
            }
        });
        request.loginRequired = loginRequired;
        return request;
    }

    /** Sends the request; returns its tag (the request number). */
    public static int dispatch(KTNetRequest request) {
        int tag = lastTag.incrementAndGet();
        request.setTag(tag);
        pending.put(tag, request);
        String token = Tools.getLoginToken();
        if (!TextUtils.isEmpty(token)) {
            request.addParameter("token", token);
        } else if (request instanceof Request && ((Request) request).loginRequired) {
            request.fail(LoginManager.createUnauthorizedError());
            return tag;
        }
        request.execute();
        return tag;
    }

    public static void cancelByTag(int tag) {
        KTNetRequest request = pending.remove(tag);
        if (request != null) {
            request.cancel();
        }
    }

    /** One call of the API: params are name, value pairs; post false means GET; model may be null. */
    public static int send(String path, boolean loginRequired, boolean post, Class<?> model,
            KTNetRequestListener listener, String... params) {
        KTNetRequest request = createRequest(UrlUtils.buildUrl(path), loginRequired, listener);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        request.setHttpMethod(post ? 1 : 0);
        request.setModelClass(model);
        return dispatch(request);
    }

    private static class Request extends KTNetRequest {
        boolean loginRequired;

        Request(String url, KTNetRequestListener listener) {
            super(url, listener);
        }
    }
}
