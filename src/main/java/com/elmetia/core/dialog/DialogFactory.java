/*
 * Builds the view for a dialog-style page from a DialogConfig by inflating a frame layout and
 * filling in an optional back or close button, title, positive button, input field and a row of
 * action icons. Callers fill a DialogConfig and pass it, with their page, to createDialogView,
 * which reads it while building. The one exception is textClearListener, which is read only when
 * the field is cleared. An action with id 0x204 starts with the input field hidden. Tapping it
 * swaps the icon and the positive button for that field through setInputMode, and clearing the
 * field swaps them back.
 */
package com.elmetia.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.ViewUtils;
import com.elmetia.page.BasePage;
import com.elmetia.res.R;
import com.elmetia.widget.KTClearableEditText;
import com.elmetia.widget.ShareTouchListener;

import java.util.ArrayList;

public class DialogFactory {

	/**
	 * Mutable settings read by createDialogView. Fields left null or false leave the matching part
	 * of the frame as the layout has it. Actions keep the order they were added in, which becomes
	 * their order in the action row.
	 */
	public static class DialogConfig {
		public String title;
		public View.OnClickListener positiveListener;
		public boolean showBackButton;
		public boolean showCloseButton;
		public String inputText;
		public TextWatcher textWatcher;
		public TextView.OnEditorActionListener editorActionListener;
		public View.OnClickListener inputClickListener;
		public boolean hideActions;
		public KTClearableEditText.OnClearListener textClearListener;
		/**
		 * Created on the first addActionItem call and null until then. createDialogView skips the
		 * whole action row while it is null, hideActions included.
		 */
		private ArrayList<ActionItem> actions;

		public void addSearchAction() {
			// Adds an icon with no listener and id 0x204. That id alone makes createDialogView
			// inflate the input field and wire the swap, and setInputMode finds the icon by it.
			addActionItem(R.drawable.input_action_icon, null, 0x204, false);
		}

		public void addAction(int iconResId, View.OnClickListener listener) {
			// Every action added here gets id 0, so these actions cannot be told apart by id.
			addActionItem(iconResId, listener, 0, false);
		}

		public void addActionItem(int iconResId,
				View.OnClickListener listener, int id,
				boolean selected) {
			if (actions == null) {
				actions = new ArrayList<ActionItem>();
			}
			ActionItem item = new ActionItem();
			item.iconRes = iconResId;
			item.listener = listener;
			item.id = id;
			item.selected = selected;
			actions.add(item);
		}

		/**
		 * Scans all actions for id 0x204 and returns false when none were added.
		 */
		boolean hasSearchAction() {
			if (actions != null) {
				for (ActionItem action : actions) {
					if (action.id == 0x204) {
						return true;
					}
				}
			}
			return false;
		}

		static class ActionItem {
			int iconRes;
			View.OnClickListener listener;
			int id;
			boolean selected;
		}

	}

	public static View createDialogView(final Context context, final BasePage page,
			final DialogConfig config) {
		// Returns null if any argument is null. The context must also be an Activity, or the cast
		// below fails.
		if (context == null || page == null || config == null)
			return null;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_frame, null);

		// If both flags are set, the close button wins over the back button. The same stub takes
		// whichever layout is chosen.
		if (config.showCloseButton) {
			ViewStub backStub = (ViewStub) dialogView
					.findViewById(R.id.nav_button);
			backStub.setLayoutResource(R.layout.close_button);
			View view = backStub.inflate();
			// Sets R.id.nav_button on the inflated button so it can still be found by that id
			// after it replaces the stub.
			view.setId(R.id.nav_button);
			view.setOnTouchListener(new ShareTouchListener());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close button only passes 1000 to ActionLogger.logAction; it does not
					// call page.goBack.
					ActionLogger.logAction(1000);
				}
			});
		} else if (config.showBackButton) {
			ViewStub backStub = (ViewStub) dialogView
					.findViewById(R.id.nav_button);
			backStub.setLayoutResource(R.layout.back_button);
			View view = backStub.inflate();
			view.setId(R.id.nav_button);
			view.setOnTouchListener(new ShareTouchListener());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {// 监听对话框窗体上的返回
					page.goBack(context);
				}
			});
		}

		if (!TextUtils.isEmpty(config.title)) {
			TextView titleTxt = (TextView) dialogView
					.findViewById(R.id.title_text);
			titleTxt.setText(config.title);
		}

		// The separator is shown only together with a wired positive button.
		if (config.positiveListener != null) {
			View positiveBtn = dialogView.findViewById(R.id.positive_button);
			positiveBtn.setOnClickListener(config.positiveListener);

			View sepr = dialogView.findViewById(R.id.positive_separator);
			sepr.setVisibility(View.VISIBLE);
		}

		// The input field is inflated when an input listener is set or a 0x204 action swaps
		// itself for it.
		if (config.editorActionListener != null
				|| config.textWatcher != null 
				|| config.inputClickListener != null
				|| config.hasSearchAction()
				) {
			ViewStub inputStub = (ViewStub) dialogView
					.findViewById(R.id.input_text);
			inputStub.setLayoutResource(R.layout.input_field);
			KTClearableEditText inputTxt = (KTClearableEditText) inputStub.inflate();
			
			// Caps input at 255 characters. setFilters replaces any filters the layout declared
			// instead of adding to them.
			InputFilter lengthfilter = new InputFilter.LengthFilter(255);
			inputTxt.setFilters(new InputFilter[] {lengthfilter});

			inputTxt.setText(config.inputText);
			// The field must carry R.id.input_text because the action loop below and setInputMode
			// look it up by that id. This is also why this block has to run before the action
			// loop.
			inputTxt.setId(R.id.input_text);
			if (config.textWatcher != null) {
				inputTxt.addTextChangedListener(config.textWatcher);
			}
			inputTxt.setOnEditorActionListener(config.editorActionListener);
			inputTxt.setOnClickListener(config.inputClickListener);
		}

		if (config.actions != null) {

			LinearLayout actionsContainer = (LinearLayout) dialogView
					.findViewById(R.id.actions_container);
			// hideActions only matters when at least one action was added. The container is
			// hidden, but its icons are still built.
			if (config.hideActions) {
				actionsContainer.setVisibility(View.GONE);
			} else {
				actionsContainer.setVisibility(View.VISIBLE);
			}
			if (!config.actions.isEmpty()) {
				for (DialogConfig.ActionItem action : config.actions) {
					View tv = inflater.inflate(
							R.layout.action_item, null);
					int iconResId = action.iconRes;
					ImageView iv = (ImageView) tv
							.findViewById(R.id.action_icon);
					iv.setImageResource(iconResId);
					actionsContainer.addView(tv);
					if (action.listener != null) {
						tv.setOnClickListener(action.listener);
					}
					// this action swaps itself for the input field
					if (action.id == 0x204) {
						// Replaces any listener set just above, so the listener stored on a 0x204
						// action is never attached.
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								setInputMode(dialogView, true);

							}
						});
						// This lookup finds the field because hasSearchAction was true, so the
						// block above already inflated it. The field stays hidden until the icon
						// is tapped.
						KTClearableEditText editText = (KTClearableEditText) dialogView
								.findViewById(R.id.input_text);
						editText.setVisibility(View.GONE);
						editText.setOnClearListener(new KTClearableEditText.OnClearListener() {

							@Override
							public void onClear(KTClearableEditText text) {
								setInputMode(dialogView, false);
								if (config.textClearListener != null) {
									config.textClearListener.onClear(text);
								}
							}
						});
					}
					// The item view takes the action id, which lets setInputMode reach the 0x204
					// icon with findViewById.
					tv.setId(action.id);
					tv.setSelected(action.selected);
				}

			}
		}

		return dialogView;

	}

	/**
	 * With on set, it shows the input field, hides the 0x204 icon and the positive button, focuses
	 * the field and opens the keyboard. With on cleared, it does the reverse and closes the
	 * keyboard. If no input field was inflated, nothing changes.
	 */
	private static void setInputMode(View dialogView, boolean on) {
		View textView = dialogView.findViewById(R.id.input_text);
		View searchView = dialogView.findViewById(0x204);
		View posView = dialogView.findViewById(R.id.positive_button);

		if (textView != null) {
			textView.setVisibility(on ? View.VISIBLE : View.GONE);

			if (searchView != null) {
				searchView.setVisibility(on ? View.GONE : View.VISIBLE);
			}

			if (posView != null) {
				posView.setVisibility(on ? View.GONE : View.VISIBLE);
			}

			if (on) {
				textView.requestFocus();
				ViewUtils.showKeyboard(textView);
			} else {
				ViewUtils.hideKeyboard(textView);
			}
		}
	}

}
