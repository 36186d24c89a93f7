package com.elmetia.home.page;

import com.elmetia.action.OpenMsgBoxAction;
import com.elmetia.widget.DialogWidget;

/**
 * The home tab's controller: its plainest working page is the message box.
 */
public class HomePage extends OpenMsgBoxAction {

	public HomePage(DialogWidget dialog) {
		super(dialog);
	}
}
