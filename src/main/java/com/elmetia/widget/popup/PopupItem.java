package com.elmetia.widget.popup;

import android.content.Context;

import com.elmetia.model.LoginArgs;

/**
 * A country-picker entry: its id is its index in the list, and it carries its country.
 */
public class PopupItem extends MenuItemImpl {
	private LoginArgs country;

	public PopupItem(Context context) {
		super(context);
	}

	public void setIndex(int index) {
		setItemId(index);
	}

	public void setCountry(LoginArgs country) {
		this.country = country;
	}

	public LoginArgs getCountry() {
		return country;
	}
}
