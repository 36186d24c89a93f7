/*
 * Exercises the list and popup-menu helpers against a real ListView and real popups on a
 * Robolectric activity. Each test starts from the same laid-out list: three rows, the middle one
 * disabled, plus a footer. Menus are built either from a menu resource through
 * MenuHelper.MenuOptions or from a MenuImpl. Every popup reports through the listener made by
 * options(), which writes into the shared selected and dismissed fields. The last two tests check
 * PageUtils.computeDialogSize under fixed screen qualifiers.
 */
package com.elmetia.core.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CountryManager;
import com.elmetia.core.ListItem;
import com.elmetia.core.TargetListAdapter;
import com.elmetia.res.R;
import com.elmetia.widget.popup.MenuConfig;
import com.elmetia.widget.popup.MenuImpl;
import com.elmetia.widget.popup.MenuItemImpl;
import com.elmetia.widget.popup.PopupItem;
import com.elmetia.widget.popup.PopupMenu;
import com.lanvotec.foundation.Foundation;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MenuAndListTest {
	private Activity activity;
	private ListView list;
	private final ArrayList<ListItem> items = new ArrayList<ListItem>();
	/**
	 * One slot, so the anonymous listener can record the last selected item; a test resets it to
	 * null before checking a second selection.
	 */
	private final MenuItem[] selected = new MenuItem[1];
	/**
	 * Counts onMenuDismiss calls; a selection that closes the popup does not add to it, as the
	 * resource-menu test asserts.
	 */
	private int dismissed;

	static class Row extends ListItem {
		final boolean enabled;
		/**
		 * The id is kept as the model, so getId and getView both read it back from there.
		 */
		Row(String id, boolean enabled) { super(null, id); this.enabled = enabled; }
		@Override public String getId() { return (String) model; }
		@Override public boolean isEnabled() { return enabled; }
		@Override public View getView(Context c, View v, ViewGroup parent) {
			// Reuses the recycled view when the list passes one in, otherwise creates a new
			// TextView.
			TextView t = v != null ? (TextView) v : new TextView(c);
			t.setText((String) model);
			return t;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppContext.setContext(activity);
		list = new ListView(activity);
		// The footer adds a list position with no item behind it, so the lookups must cope with a
		// row that is not one of the items.
		list.addFooterView(new TextView(activity));
		items.add(new Row("a", true));
		items.add(new Row("b", false));
		items.add(new Row("c", true));
		list.setAdapter(new TargetListAdapter(activity, list, items));
		activity.setContentView(list);
		// Measuring and laying out at 480 by 800 makes the list create its child rows; without it
		// getChildAt would return null and the lookups would find nothing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/**
	 * Each call makes fresh options wired to the same shared fields, so a test can show several
	 * menus and still read one result.
	 */
	private MenuHelper.MenuOptions options() {
		MenuHelper.MenuOptions o = new MenuHelper.MenuOptions();
		o.listener = new PopupMenu.ActionListener() {
			@Override public void onMenuItemSelect(PopupMenu menu, MenuItem item) { selected[0] = item; }
			@Override public void onMenuDismiss(PopupMenu menu) { dismissed++; }
		};
		return o;
	}

	private static ListView menuList(PopupMenu p) {
		// The popup's item list sits inside its content view under this id; both the adapter and
		// the parent for getView come from it.
		return (ListView) p.getContentView().findViewById(R.id.lanvotec_menu_dialog_item_list);
	}

	@Test
	public void rowsAreFoundByItemAndBoundItemsById() {
		// The list is scrolled to the top, so item b's row is child 1, and the lookup returns that
		// exact view even though b is disabled.
		assertSame(list.getChildAt(1), PageUtils.findViewForItem(list, items.get(1)));
		assertNull(PageUtils.findViewForItem(list, new Row("x", true)));
		assertSame(items.get(0), PageUtils.findBoundItem(list, "a"));
		// b is present but disabled, and findBoundItem returns null for it, just as for an unknown
		// id.
		assertNull(PageUtils.findBoundItem(list, "b"));
		assertNull(PageUtils.findBoundItem(list, "x"));
	}

	@Test
	public void menuOnARowFromTheMenuResource() {
		MenuHelper.MenuOptions o = options();
		new MessageDialog(activity, "m", null).setupMenuOptions(o);
		PopupMenu p = MenuHelper.showMenu(activity, list, items.get(2), o);
		assertTrue(p.isShowing());
		ListAdapter adapter = menuList(p).getAdapter();
		MenuItem item = (MenuItem) adapter.getItem(0);
		assertEquals(R.id.deleteMessage, item.getItemId());
		// Clicking the row view selects the item and closes the popup, yet onMenuDismiss is not
		// called.
		adapter.getView(0, null, menuList(p)).performClick();
		assertSame(item, selected[0]);
		assertFalse(p.isShowing());
		assertEquals(0, dismissed);

		selected[0] = null;
		// The adapter and listener must still work after the popup is shown again, so the second
		// click reports the same item.
		p.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0); // the same popup again
		adapter.getView(0, null, menuList(p)).performClick();
		assertSame(item, selected[0]);
	}

	@Test
	public void theSelectedDrawableMarksTheRowInTheSharedIconView() {
		Foundation.init(activity);
		MenuConfig config = new MenuConfig();
		config.menu = new MenuImpl(activity);
		config.menu.add(0, 1, 0, "One");
		config.layoutId = R.layout.ui_popup_menu;
		config.style.itemLayoutId = R.layout.ui_popup_menu_item; // no icon view id: the shared one
		// Index 0 is the only item, so its row is the one that must carry selectedDrawable.
		config.selectedIndex = 0;
		config.selectedDrawable = new ColorDrawable(Color.RED);
		PopupMenu p = PopupMenu.create(activity, config, 300, ViewGroup.LayoutParams.WRAP_CONTENT, options().listener);
		View row = menuList(p).getAdapter().getView(0, null, menuList(p));
		assertSame(config.selectedDrawable, ((ImageView) row.findViewById(R.id.lanvotec_menu_dialog_item_icon)).getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centredMenuFromAMenuImpl() {
		MenuImpl menu = new MenuImpl(activity);
		MenuItemImpl one = new MenuItemImpl(activity);
		one.setTitle("One");
		one.setItemId(7);
		menu.addItem(one);
		menu.add(0, 8, 0, "Two");
		MenuHelper.MenuOptions o = options();
		o.menu = menu;
		// Index 1 is the item added by add, after the one added with addItem, so both paths end up
		// in one adapter in insertion order.
		o.selectedIndex = 1;
		PopupMenu p = MenuHelper.showMenu(activity, o);
		assertTrue(p.isShowing());
		ListAdapter adapter = menuList(p).getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, menuList(p));
		assertTrue(row.isSelected());
		assertNotNull(row.getBackground()); // the current row is marked
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		// The list must fit both rows and the one divider between them; with rows 48 high and a
		// 1-pixel divider it would need at least 97.
		assertTrue(menuList(p).getLayoutParams().height >= 2 * row.getMeasuredHeight() + menuList(p).getDividerHeight());
		assertEquals("Two", ((TextView) row.findViewById(R.id.lanvotec_menu_dialog_item_text)).getText().toString());
		// Dismissing without choosing counts one dismissal and leaves selected null.
		p.dismiss();
		assertEquals(1, dismissed);
		assertNull(selected[0]);
	}

	@Test
	@Config(qualifiers = "es-rMX")
	public void countryPickerListsTheCountriesWithTheCurrentSelected() {
		MenuHelper.MenuOptions o = options();
		PageUtils.showCountryPicker(activity, CountryManager.findByCode(activity, "JP"), o);
		assertEquals(CountryManager.getCountries(activity).size(), o.menu.size());
		// selectedIndex points at the entry for the country passed in, here JP.
		assertEquals("JP", ((PopupItem) o.menu.getItem(o.selectedIndex)).getCountry().countryCode);
		MenuHelper.MenuOptions none = options();
		PageUtils.showCountryPicker(activity, null, none); // the device's country is not listed
		assertEquals(-1, none.selectedIndex);
	}

	@Test
	@Config(qualifiers = "w400dp-h800dp-port-mdpi")
	public void dialogSizeKeepsTheRatioCappedByTheLongEdge() {
		Context c = RuntimeEnvironment.getApplication();
		// The numbers fit 20 coming off each edge: width 400 − 40 = 360 and height 360 × 1.5 =
		// 540; with ratio 3 the height would be 1080, so it stops at 800 − 40 = 760.
		assertArrayEquals(new int[] { 360, 540 }, PageUtils.computeDialogSize(c, 20, 1.5f));
		assertArrayEquals(new int[] { 360, 760 }, PageUtils.computeDialogSize(c, 20, 3f));
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp-land-mdpi")
	public void dialogSizeTurnsInLandscape() {
		// In landscape the short edge limits the height instead: 400 − 40 = 360 high and 360 × 1.5
		// = 540 wide.
		assertArrayEquals(new int[] { 540, 360 }, PageUtils.computeDialogSize(RuntimeEnvironment.getApplication(), 20, 1.5f));
	}
}
