package com.elmetia.testutil;

import android.content.Context;

import com.elmetia.core.UrlUtils;
import com.elmetia.stub.server.CommunityServer;

/** Starts the community server's stand-in and points the app at it; stop it after the test. */
public class TestServer {
    public static CommunityServer start(Context context) {
        CommunityServer server = CommunityServer.start();
        UrlUtils.setServerUrl(context, server.baseUrl());
        return server;
    }
}
