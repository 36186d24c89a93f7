/*
 * Keeps the Handler passed to init and declares three JNI setters with the same signatures as
 * GameSDK's natives.
 */
package org.cocos2dx.cpp;

import android.os.Handler;

public class JinTestHelper {

	private static Handler mHandler;

	public static void init(Handler h) {
		mHandler = h;
	}
	
	  public static native void setGameNum(int version, int code);
	  
	  public static native void setPackageName(String name);
	  
	  public static native void setVoice(int value);

}
