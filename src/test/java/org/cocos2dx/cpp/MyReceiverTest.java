/*
 * Sends JPush-style broadcasts limited to the app's package, so the manifest's MyReceiver gets
 * them, and idles the main looper so they are delivered. One test checks that an opened
 * notification starts AppActivity in a new task with the notification id and extra JSON. The other
 * checks that a connection change starts nothing and is logged under the "JPush" tag.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

/** Push intents, broadcast as the push service does, reach the manifest's MyReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void push(Intent intent) {
		// setPackage restricts delivery to this app's receivers, as the push service's broadcasts
		// are.
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openedNotificationStartsTheGameWithItsExtras() {
		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"gift\":3}"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("{\"gift\":3}", started.getStringExtra(JPushInterface.EXTRA_EXTRA));
		assertEquals(5, started.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
		// Starting an activity from outside an Activity, such as from a receiver, needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void connectionChangeIsLoggedAndStartsNothing() {
		push(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		assertNull(shadowOf(app).getNextStartedActivity());
		boolean logged = false;
		// One log line ending with the expected text is enough. The loop checks every line under
		// the tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush"))
			logged |= item.msg.endsWith("connected state change to true");
		assertTrue(logged);
	}
}
