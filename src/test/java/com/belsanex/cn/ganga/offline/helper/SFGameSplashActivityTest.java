package com.belsanex.cn.ganga.offline.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belsanex.cn.ganga.offline.basic.SFILogoAdapter;
import com.elmetia.core.AppContext;
import com.elmetia.model.BaseInfo;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Consts;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SFGameSplashActivityTest {

	/**
	 * Puts showAnimation back to false after every test, so the true set by the animation test
	 * does not carry over.
	 */
	@After
	public void noAnimation() {
		SFILogoAdapter.showAnimation = false;
	}

	@Test
	public void launcherOpensTheGameActivityWhichStartsTheGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CommunityServer server = TestServer.start(app);
		server.setBaseInfo("{enabled:'off',app_info:{app_name:'Served'}}");
		// Clearing appName means the polling loop below can only stop early once the served value
		// has been parsed.
		BaseInfo.appName = null;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SFGameSplashActivity.class.getName(), launch.getComponent().getClassName());
		SFGameSplashActivity splash = Robolectric.buildActivity(SFGameSplashActivity.class, launch).setup().get();

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue(splash.isFinishing());
		// asSubclass throws ClassCastException, failing the test, if the splash starts anything
		// other than AppActivity or a subclass of it.
		Class<? extends AppActivity> target = Class.forName(next.getComponent().getClassName()).asSubclass(AppActivity.class);
		AppActivity game = Robolectric.buildActivity(target, next).setup().get();
		assertSame(game, Consts.activity);
		assertSame(game, AppContext.getContext());
		// Polls up to 100 times at 20 ms, about two seconds in all. Each round idles the main
		// looper so a network answer posted there gets run.
		for (int i = 0; i < 100 && !"Served".equals(BaseInfo.appName); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		assertEquals("Served", BaseInfo.appName); // the start loads the SDK's base info from the server
		// The served JSON has enabled 'off', and the test expects isAvailable to report false for
		// it.
		assertFalse(BaseInfo.isAvailable());
		// Parses an empty object so the static BaseInfo does not keep the served values for later
		// tests.
		BaseInfo.parseBaseInfo("{}");
	}

	@Test
	public void withALogoAnimationTheGameOpensWhenItEnds() {
		SFILogoAdapter.showAnimation = true;
		SFGameSplashActivity splash = Robolectric.buildActivity(SFGameSplashActivity.class).setup().get();
		// Before the fake clock moves, no activity has started and the splash stays open.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Moves the fake clock forward by exactly the animation length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SFILogoAdapter.ANIMATION_MS));
		assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
