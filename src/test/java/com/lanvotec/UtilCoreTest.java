package com.lanvotec;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.provider.Settings;

import com.elmetia.res.R;
import com.lanvotec.foundation.Foundation;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.CryptoUtil;
import com.lanvotec.util.KeyDerivation;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilCoreTest {

	@Test
	public void notificationCenterPostsToObserversOfTheNameOnly() {
		ArrayList<Object> seen = new ArrayList<>();
		Observer o = (obs, e) -> seen.add(((Event) e).data);
		NotificationCenter.addObserver(o, "kt.test");
		Event e = new Event("kt.test");
		e.data = "one";
		NotificationCenter.postNotification(e);
		NotificationCenter.postNotification("kt.other");
		NotificationCenter.removeObserverFromName(o, "kt.test");
		NotificationCenter.postNotification(e);
		NotificationCenter.addObserver(o, "kt.test");
		NotificationCenter.removeObserver(o);
		NotificationCenter.postNotification(e);
		assertEquals(1, seen.size());
		assertEquals("one", seen.get(0));
	}

	@Test
	public void foundationReadsBothMaxImageSizes() {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				return id == R.integer.lanvotec_foundation_max_imageheight ? 768 : super.getInteger(id);
			}
		};
		Foundation.init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
		assertEquals(base.getInteger(R.integer.lanvotec_foundation_max_imagewidth), Foundation.maxImageWidth);
		assertEquals(768, Foundation.maxImageHeight);
	}

	@Test
	public void cryptoRoundTripsAndRefusesAnotherKey() throws Exception {
		String key = KeyDerivation.derive("SSO_KEY_SEED_PLACEHOLDER");
		String text = "{\"accounts\":[{\"name\":\"张三\"}]}";
		String enc = CryptoUtil.encrypt(text, key);
		assertFalse(enc.contains("accounts"));
		assertNotEquals(enc, CryptoUtil.encrypt(text, key));
		assertEquals(text, CryptoUtil.decrypt(enc, key));
		try {
			CryptoUtil.decrypt(enc, KeyDerivation.derive("another seed"));
			fail("decrypted with a wrong key");
		} catch (Exception expected) {
		}
	}

	@Test
	public void invalidAndroidIdFallsBackToAKeptGeneratedId() {
		Context ctx = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		String id = SysUtils.generateDeviceId(ctx);
		assertNotEquals("9774d56d682e549c", id);
		assertEquals(id, SysUtils.generateDeviceId(ctx));
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		assertEquals("a1b2c3d4e5f60718", SysUtils.generateDeviceId(ctx));
	}
}
