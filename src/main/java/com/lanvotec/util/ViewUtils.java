package com.lanvotec.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

	public static void showKeyboard(View view) {
		if (view != null) {
			view.requestFocus();
			imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyboard(View view) {
		if (view != null) {
			imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private static InputMethodManager imm(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
