/*
 * Builds and sends a key request for one or more chat groups, joining the usable ids into a single
 * comma-separated group_code parameter. It returns the result of ApiRequests.dispatch, or 0 when
 * no id was usable and nothing was sent.
 */
package com.elmetia.chat.request;

import android.text.TextUtils;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.core.UrlUtils;
import com.elmetia.net.ApiRequests;

import java.util.ArrayList;

public class GroupKeyRequest {
    /**
     * Wraps the single id in a list, so an empty or null id leads to the 0 result.
     */
    public static int requestKey(String groupId, KTNetRequestListener callback) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(groupId);
        return requestKeys(list, callback);
    }

    public static int requestKeys(ArrayList<String> groupIds, KTNetRequestListener callback) {
        // The request is created before the ids are checked; when none is usable it is never
        // dispatched.
        KTNetRequest request = ApiRequests.createRequest(UrlUtils.buildUrl("chat/group/key"),
                false, callback);
        StringBuffer sb = new StringBuffer();
        for (String id : groupIds) {
            if (!TextUtils.isEmpty(id)) {
                sb.append(id + ",");
            }
        }
        int length = sb.length();
        if (length > 0) { // 至少有一个可用id
            // Drops the trailing comma: for the ids a, an empty one and b, the buffer holds "a,b,"
            // and becomes "a,b".
            sb.delete(length - 1, length);
            request.addParameter("group_code", sb.toString());
            request.setHttpMethod(0);
            return ApiRequests.dispatch(request);
        } else {
            return 0;
        }
    }
}
