/*
 * Tests the SDK's dialog framework under Robolectric. The tests cover action and search views
 * built by DialogFactory, the use button of the image picker, MessageDialog pages stacked in a
 * DialogWidget, LifeCycleObserver's start, pause and cancel rules, BaseLoadingDialog's loading
 * layer with its delayed cancel, and the image viewer that hides its calling page. Shared dialog
 * state is reached through ActionLogger's current view.
 */
package com.elmetia.core.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.common.LoadingParam;
import com.elmetia.core.AppContext;
import com.elmetia.res.R;
import com.elmetia.tools.PickerState;
import com.elmetia.widget.DialogWidget;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogPagesTest {
	private Activity activity;
	/**
	 * Counts callbacks by slot: index 1 counts dismiss-listener calls, 2 counts action clicks and
	 * 3 counts loading cancels.
	 */
	private final int[] calls = new int[4];

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
	}

	/**
	 * Makes BaseLoadingDialog concrete, with a close that only dismisses the dialog.
	 */
	static class TestDialog extends BaseLoadingDialog {
		TestDialog(Context c) { super(c); }
		@Override public void close(Context c) { dismiss(); }
	}

	@Test
	public void dialogViewRunsItsActions() {
		DialogFactory.DialogConfig c = new DialogFactory.DialogConfig();
		// Each added action becomes a child of actions_container in the order it was added, so
		// child 0 is this one.
		c.addAction(R.drawable.kt_add, v -> calls[2]++);
		View v = DialogFactory.createDialogView(activity, new MessageDialog(activity, "m", null), c);
		((ViewGroup) v.findViewById(R.id.actions_container)).getChildAt(0).performClick();
		assertEquals(1, calls[2]);

		DialogFactory.DialogConfig search = new DialogFactory.DialogConfig();
		search.addSearchAction(); // no input listener and no text watcher
		v = DialogFactory.createDialogView(activity, new MessageDialog(activity, "m", null), search);
		v.findViewById(0x204).performClick();
		TextView input = (TextView) v.findViewById(R.id.input_text);
		assertEquals(View.VISIBLE, input.getVisibility());
		// With no text watcher set, setting the text must not throw.
		input.setText("typed");
	}

	@Test
	public void usingAPickedImageEndsThePick() throws Exception {
		File f = File.createTempFile("pick", ".jpg");
		// Writes an 8 by 8 JPEG at quality 80 to a temporary file, so the picker has a real image
		// to load.
		Files.write(f.toPath(), BitmapUtil.bitmapToJpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 80));
		PageUtils.showImageDialog(null, f.getPath());
		// The dialog is shown from the main looper, so the looper is idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		ArrayList<View> use = new ArrayList<>();
		d.getWindow().getDecorView().findViewsWithText(use, activity.getString(R.string.ui_image_use), View.FIND_VIEWS_WITH_TEXT);
		use.get(0).performClick();
		assertFalse(d.isShowing());
		// Reads the private static busy flag by reflection. false means the pick has ended.
		Field busy = PickerState.class.getDeclaredField("busy");
		busy.setAccessible(true);
		assertFalse(busy.getBoolean(null));
	}

	@Test
	public void messageDialogShowsOverThePageAndBackPopsIt() {
		DialogWidget widget = new DialogWidget(activity);
		MessageDialog root = new MessageDialog(activity, "root", null);
		MessageDialog msg = new MessageDialog(activity, "Hello", "Note");
		widget.push(activity, root, null, null);
		// showDialog pushes the message dialog over root. The widget then holds two pages but
		// shows only the top page's view.
		root.showDialog(activity, msg);
		ViewGroup container = (ViewGroup) widget.getContentView();
		assertEquals(2, widget.getPageCount());
		assertSame(msg.getContentView(), container.getChildAt(0));
		assertEquals(1, container.getChildCount());
		assertEquals("Hello", ((TextView) msg.getContentView().findViewById(R.id.message_text)).getText().toString());
		assertEquals("Note", ((TextView) msg.getContentView().findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.GONE, msg.getContentView().findViewById(R.id.positive_button).getVisibility());

		// The nav button pops the top dialog, which puts root's view back into the container.
		msg.getContentView().findViewById(R.id.nav_button).performClick();
		assertTrue(msg.isFinishing());
		assertSame(root, widget.getCurrentPage());
		assertSame(root.getContentView(), container.getChildAt(0));
		// finishAll empties the whole stack and finishes root as well.
		root.finishAll(activity);
		assertEquals(0, widget.getPageCount());
		assertTrue(root.isFinishing());
	}

	@Test
	public void lifeCycleObserverShowsPagesOnlyWhileRunning() {
		DialogWidget widget = new DialogWidget(activity);
		final MessageDialog first = new MessageDialog(activity, "1", null);
		MessageDialog second = new MessageDialog(activity, "2", null);
		LifeCycleObserver tab = new LifeCycleObserver(widget) {
			@Override protected void onStart() { show(first, null, null); }
		};
		tab.start();
		// A second start does not run onStart again, so only one page is pushed.
		tab.start();
		assertEquals(1, widget.getPageCount());
		// showAt index 0 replaces the first page, which is then finishing.
		tab.showAt(second, null, null, 0);
		assertSame(second, widget.getCurrentPage());
		assertTrue(first.isFinishing());
		// A show while paused and a show after cancel both add no page, so the count stays at 1.
		tab.pause();
		tab.show(new MessageDialog(activity, "3", null), null, null);
		tab.resume();
		tab.cancel();
		tab.show(new MessageDialog(activity, "4", null), null, null);
		assertEquals(1, widget.getPageCount());
	}

	@Test
	public void loadingLayerOffersCancelAfterCountdownAndHides() {
		TestDialog d = new TestDialog(activity);
		d.addView(new TextView(activity));
		d.show();
		assertSame(d, ActionLogger.getCurrentView());
		LoadingParam p = new LoadingParam() {
			@Override public void cancel() { calls[3]++; }
		};
		d.showLoading(p);
		assertTrue(d.isLoadingShowing());
		// The cancel layout stays hidden at first. After six seconds of fake time it replaces the
		// default layout.
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_default_layout).getVisibility());
		d.findViewById(R.id.lanvotec_loading_cancel_layout_layer).performClick();
		// Clicking the cancel layer calls the param's cancel once and hides the loading layer.
		assertEquals(1, calls[3]);
		assertFalse(d.isLoadingShowing());

		// a page's loading goes to the current dialog; hidden in time, no cancel view comes
		MessageDialog page = new MessageDialog(activity, "m", null);
		// The page is in no dialog, so its loading shows on d, the current view in ActionLogger.
		page.showLoading();
		assertTrue(d.isLoadingShowing());
		page.hideLoading();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(d.isLoadingShowing());
		// Hiding before the six seconds pass means the cancel layout never appears.
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		d.dismiss();
		// Dismissing d clears ActionLogger's current view.
		assertNull(ActionLogger.getCurrentView());

		TestDialog other = new TestDialog(activity);
		other.setOnDismissListener(x -> calls[1]++); // set before the first show
		other.show();
		other.dismiss();
		// The dismiss listener runs through the main looper, so the looper is idled before the
		// count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls[1]);
	}

	@Test
	public void imageViewerHidesTheCallingPageUntilItIsGone() {
		StringBuilder log = new StringBuilder();
		// Logs the page's hide and show calls so their order can be checked.
		MessageDialog page = new MessageDialog(activity, "m", null) {
			@Override public void onHide(Context c) { log.append("hide "); }
			@Override public void onShow(Context c) { log.append("show"); }
		};
		PageUtils.showImageData(BitmapUtil.bitmapToJpeg(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 80), null, null, page);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog viewer = ShadowDialog.getLatestDialog();
		assertTrue(viewer.isShowing());
		assertEquals("hide ", log.toString());
		viewer.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// The page was hidden when the viewer opened and shown again after the viewer was
		// dismissed.
		assertEquals("hide show", log.toString());
	}

}
