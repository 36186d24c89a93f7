/*
 * Keeps a clear icon as the end compound drawable of an EditText and checks touches against it. A
 * text watcher and setOnClearListener both recompute whether the icon shows. A finger lifted over
 * the icon's area calls clear(), which empties the text and then notifies the listener.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elmetia.res.R;

/**
 * An EditText with a clear button at its end, shown while it holds text or has an OnClearListener;
 * a tap on it empties the field and tells the listener.
 */
public class KTClearableEditText extends EditText {

	public interface OnClearListener {
		void onClear(KTClearableEditText text);
	}

	private Drawable clearIcon;
	private OnClearListener onClearListener;

	public KTClearableEditText(Context context) {
		this(context, null);
	}

	public KTClearableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public KTClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		clearIcon = context.getResources().getDrawable(R.drawable.lanvotec_clear_input_button);
		// Bounds are required because setCompoundDrawables draws with the drawable's own bounds
		// rather than its intrinsic size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	public void setOnClearListener(OnClearListener listener) {
		this.onClearListener = listener;
		updateClearIcon();
	}

	public boolean isClearIconShown() {
		return getCompoundDrawables()[2] != null;
	}

	/** Empties the field and tells the listener. */
	public void clear() {
		setText("");
		if (onClearListener != null) {
			onClearListener.onClear(this);
		}
	}

	private void updateClearIcon() {
		Drawable[] d = getCompoundDrawables();
		// Only the right slot (index 2) changes, so other compound drawables on the field are
		// kept; with a listener set the icon stays even on an empty field.
		setCompoundDrawables(d[0], d[1], length() > 0 || onClearListener != null ? clearIcon : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon's width inside the right padding: width 400, padding 16 and
		// icon 48 give x >= 336.
		if (event.getAction() == MotionEvent.ACTION_UP && isClearIconShown()
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			clear();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
