/*
 * Checks two lanvotec utilities under Robolectric: NotificationCenter delivers events only to
 * observers registered for the posted name, until they are removed, and Foundation.init reads the
 * maximum image width and height from the resources of the context it is given.
 */
package com.lanvotec;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.elmetia.res.R;
import com.lanvotec.foundation.Foundation;
import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;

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
		// Of the four posts, only this one is delivered. "kt.other" has no observer, and later
		// posts follow removal by name, then removal from every name, so seen ends with just
		// "one".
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
		// Only the height resource is overridden, with 768. Width still comes from the base
		// resources, so both values show that Foundation read the wrapped context's resources.
		Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getInteger(int id) {
				return id == R.integer.lanvotec_foundation_max_imageheight ? 768 : super.getInteger(id);
			}
		};
		// The wrapper hands Foundation the overridden Resources in place of the application's own.
		Foundation.init(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		});
		assertEquals(base.getInteger(R.integer.lanvotec_foundation_max_imagewidth), Foundation.maxImageWidth);
		assertEquals(768, Foundation.maxImageHeight);
	}
}
