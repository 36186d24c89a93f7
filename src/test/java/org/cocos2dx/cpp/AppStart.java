/*
 * Runs the app's start-up and dumps the result rather than asserting anything. It resolves the
 * manifest's launcher activity, builds it with its launch intent, then builds whatever activity
 * the launcher started. After idling 1 s it calls GameSDK.showKTP(0) and idles 3 s more. It then
 * collects the decor views of the activity and of every dialog still showing, prints their visible
 * texts and hints, and saves the text and a composed screenshot under target. The server is
 * stopped in finally, even when a step throws.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmetia.stub.server.CommunityServer;
import com.elmetia.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (not a test; surefire runs it only by name): `mvn -B test -Dtest=AppStart`.
 * Starts the server stand-in, launches the launcher activity as Android would, follows its intent to
 * the game's activity, makes the game's request GameSDK.showKTP(0), then prints the activity, the
 * windows and their texts (also to target/app-start.txt) and draws the screen into target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CommunityServer server = TestServer.start(app);
		StringWriter out = new StringWriter();
		PrintWriter p = new PrintWriter(out);
		try {
			// Finds the launcher activity through PackageManager, so the class is read from the
			// manifest, not named here.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			p.println("launcher: " + splash.getClass().getName());
			// Robolectric records the launcher's startActivity without running it, so the next
			// activity is built by hand. With no such intent, next is null and the run fails here.
			Intent next = shadowOf(splash).getNextStartedActivity();
			p.println("launcher started: " + next.getComponent().getClassName());
			Activity game = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			idle(1000);
			GameSDK.showKTP(0); // what the game's native code calls
			idle(3000);

			p.println("activity: " + game.getClass().getName());
			List<View> roots = new ArrayList<View>();
			roots.add(game.getWindow().getDecorView());
			print(p, "activity window", game.getWindow().getDecorView());
			// getShownDialogs also includes dismissed dialogs, so only those still showing are
			// drawn and printed.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing()) {
					roots.add(d.getWindow().getDecorView());
					print(p, "window " + d.getClass().getName(), d.getWindow().getDecorView());
				}
			}
			p.println("latest toast: " + ShadowToast.getTextOfLatestToast());
			// A relative path, so the file lands in target under the working directory.
			File png = new File("target", "app-start.png");
			screenshot(game, roots, png);
			p.println("screenshot: " + png.getAbsolutePath());
			p.flush();
			System.out.print(out);
			try (FileOutputStream f = new FileOutputStream(new File("target", "app-start.txt"))) {
				f.write(out.toString().getBytes("UTF-8"));
			}
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper while background work (HTTP) posts back to it. */
	private static void idle(long ms) throws InterruptedException {
		// Runs ms / 50 rounds; for example, 3000 gives 60 rounds of idle plus sleep. The final
		// idle runs whatever arrived during the last sleep.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(PrintWriter p, String title, View root) {
		p.println(title + ":");
		texts(p, root);
	}

	private static void texts(PrintWriter p, View v) {
		// A view that is INVISIBLE or GONE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Text is printed when present. Otherwise a non-null hint is printed, which covers empty
		// input fields.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			p.println("  \"" + ((TextView) v).getText() + "\"");
		else if (v instanceof TextView && ((TextView) v).getHint() != null)
			p.println("  hint \"" + ((TextView) v).getHint() + "\"");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(p, ((ViewGroup) v).getChildAt(i));
	}

	/** Draws each window's decor over the last, centred, dimming behind dialogs that ask for it. */
	private static void screenshot(Activity a, List<View> roots, File file) throws Exception {
		// The pixel size of the display, 1280×720 under this class's configuration.
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots) {
			// The activity's window (roots[0]) never dims. A dialog whose params carry
			// FLAG_DIM_BEHIND darkens everything drawn before it with black at alpha 0x99, about
			// 60%.
			if (root != roots.get(0) && root.getLayoutParams() instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				canvas.drawColor(0x99000000);
			// A window that was never laid out gets measured with the screen as its upper bound,
			// then laid out at the origin.
			if (root.getWidth() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			canvas.save();
			// Centres the window; for example, a 600×400 dialog on 1280×720 is shifted by (340,
			// 160).
			canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}
}
