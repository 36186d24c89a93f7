package com.elmetia.core.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.elmetia.common.LoadingParam;
import com.elmetia.core.AppContext;
import com.elmetia.alert.DialogHelper;
import com.elmetia.res.R;
import com.elmetia.widget.DialogWidget;
import com.elmetia.widget.KTClearableEditText;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogPagesTest {
	private Activity activity;
	private final int[] calls = new int[4];

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
	}

	static class TestDialog extends BaseLoadingDialog {
		TestDialog(Context c) { super(c); }
		@Override public void close(Context c) { dismiss(); }
	}

	@Test
	public void dialogViewHasTitleButtonsActionsAndInputToggle() {
		DialogFactory.DialogConfig c = new DialogFactory.DialogConfig();
		c.title = "Title";
		c.showCloseButton = true;
		c.positiveListener = v -> calls[0]++;
		c.inputClickListener = v -> { };
		c.textClearListener = t -> calls[1]++;
		c.addCancelAction();
		c.addAction(R.drawable.kt_add, v -> calls[2]++);
		View v = DialogFactory.createDialogView(activity, new MessageDialog(activity, "m", null), c);

		assertEquals("Title", ((TextView) v.findViewById(R.id.title_text)).getText().toString());
		assertFalse(v.findViewById(R.id.nav_button) instanceof ViewStub);
		View positive = v.findViewById(R.id.positive_button);
		assertEquals(View.VISIBLE, positive.getVisibility());
		positive.performClick();
		ViewGroup actions = (ViewGroup) v.findViewById(R.id.actions_container);
		assertEquals(2, actions.getChildCount());
		actions.getChildAt(1).performClick();
		assertEquals(1, calls[0]);
		assertEquals(1, calls[2]);

		KTClearableEditText input = (KTClearableEditText) v.findViewById(R.id.input_text);
		View toggle = v.findViewById(0x204);
		assertEquals(View.GONE, input.getVisibility());
		toggle.performClick();
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals(View.GONE, toggle.getVisibility());
		assertEquals(View.GONE, positive.getVisibility());
		input.setText("abc");
		assertTrue(input.isClearIconShown());
		input.clear();
		assertEquals("", input.getText().toString());
		assertEquals(View.GONE, input.getVisibility());
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertEquals(1, calls[1]);
	}

	@Test
	public void messageDialogShowsOverThePageAndBackPopsIt() {
		DialogWidget widget = new DialogWidget(activity);
		MessageDialog root = new MessageDialog(activity, "root", null);
		MessageDialog msg = new MessageDialog(activity, "Hello", "Note");
		widget.push(activity, root, null, null);
		root.showDialog(activity, msg);
		ViewGroup container = (ViewGroup) widget.getContentView();
		assertEquals(2, widget.getPageCount());
		assertSame(msg.getContentView(), container.getChildAt(0));
		assertEquals(1, container.getChildCount());
		assertEquals("Hello", ((TextView) msg.getContentView().findViewById(R.id.message_text)).getText().toString());
		assertEquals("Note", ((TextView) msg.getContentView().findViewById(R.id.title_text)).getText().toString());

		msg.getContentView().findViewById(R.id.nav_button).performClick();
		assertTrue(msg.isFinishing());
		assertSame(root, widget.getCurrentPage());
		assertSame(root.getContentView(), container.getChildAt(0));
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
		tab.start();
		assertEquals(1, widget.getPageCount());
		tab.showAt(second, null, null, 0);
		assertSame(second, widget.getCurrentPage());
		assertTrue(first.isFinishing());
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
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.VISIBLE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_default_layout).getVisibility());
		d.findViewById(R.id.lanvotec_loading_cancel_layout_layer).performClick();
		assertEquals(1, calls[3]);
		assertFalse(d.isLoadingShowing());

		// a page's loading goes to the current dialog; hidden in time, no cancel view comes
		MessageDialog page = new MessageDialog(activity, "m", null);
		page.showLoading();
		assertTrue(d.isLoadingShowing());
		page.hideLoading();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(d.isLoadingShowing());
		assertEquals(View.GONE, d.findViewById(R.id.lanvotec_loading_cancel_layout).getVisibility());
		d.dismiss();
		assertNull(ActionLogger.getCurrentView());
	}

	@Test
	public void imageViewerHidesTheCallingPageUntilItIsGone() {
		StringBuilder log = new StringBuilder();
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
		assertEquals("hide show", log.toString());
	}

	@Test
	public void dialogHelperShowsConfirmOrInformation() {
		AlertDialog a = DialogHelper.showDialog(activity, "T", "M", android.R.string.ok, android.R.string.cancel,
				(dialog, which) -> calls[0]++, true);
		assertEquals(View.VISIBLE, a.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls[0]);
		assertFalse(a.isShowing());
		AlertDialog info = DialogHelper.showDialog(activity, null, "M", android.R.string.ok, android.R.string.cancel, null, false);
		assertTrue(info.isShowing());
		assertEquals(View.GONE, info.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}
}
