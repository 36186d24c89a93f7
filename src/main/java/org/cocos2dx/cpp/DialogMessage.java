/*
 * Plain data carried in Message.obj, holding title, text, an int value and a mode.
 */
package org.cocos2dx.cpp;

public class DialogMessage {
	public String title;
	public String msg;
	public int value;
	public int mode;
}
