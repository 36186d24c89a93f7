package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the touched view is dimmed while pressed. It returns false, so clicks still fire.
 */
public class ShareTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			v.setAlpha(1f);
			break;
		}
		return false;
	}
}
