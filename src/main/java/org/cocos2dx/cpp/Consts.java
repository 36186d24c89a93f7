/*
 * Shared constants: a callback code and a static, initially null activity reference.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Consts {

	public static final int sdkCallBack = 0x7b;

	public static Cocos2dxActivity activity = null;

}
