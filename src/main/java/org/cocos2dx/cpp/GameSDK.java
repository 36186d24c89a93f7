/*
 * Hands game requests to an Android Handler's message queue. Each public request method builds a
 * DialogMessage, stores its int argument in value, tags the Message with a fixed code in what, and
 * posts it to the Handler passed to init. The methods differ only in that code and in which fields
 * they fill; startEnd is the only one that also sets mode. init must run before any request. The
 * native declarations get their bodies through JNI.
 */
package org.cocos2dx.cpp;

import android.os.Handler;
import android.os.Message;

/**
 * SDK接口
 */

public class GameSDK {

	/**
	 * Stays null until init stores a Handler, so a request made before init throws
	 * NullPointerException at obtainMessage.
	 */
	private static Handler handler;

	public static void init(Handler h) {
		handler = h;
	}

	public static native void setGameNum(int version, int code);

	/**
	 * 设置包名
	 * 
	 * @param name
	 */
	public static native void setPackageName(String name);

	public static native void setVoice(int value);

	/**
	 * 购买
	 * 
	 * @param costValue
	 *            价格值
	 */
	public static void buyUseMoney(int costValue) {
		// obtainMessage takes a Message from the pool that already targets handler, which is why
		// sendToTarget needs no handler argument.
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 266839;
		dMsg.value = costValue;
		msg.obj = dMsg;
		// Returns at once, because the Handler processes the message later on its Looper's thread.
		// The caller therefore gets no result or error back.
		msg.sendToTarget();
	}

	/**
	 * 购买
	 * 
	 * @param costValue
	 */
	public static void buyUseXuNi(int costValue) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 8999491;
		dMsg.value = costValue;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	/**
	 * @param status
	 * @param level
	 */
	public static void startEnd(final int status, final int level) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 5867336;
		// Two ints travel together, with status in value and level in mode. For example,
		// startEnd(1, 5) arrives as value 1 and mode 5.
		dMsg.value = status;
		dMsg.mode = level;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	/**
	 * 关卡结束
	 * 
	 * @param level
	 */
	public static void EndLevel(int level) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 8999489;
		msg.obj = dMsg;
		// Setting value after obj still works because obj refers to this same DialogMessage
		// instance.
		dMsg.value = level;
		msg.sendToTarget();
	}

	/**
	 * 关卡开始
	 * 
	 * @param level
	 */
	public static void startLevel(int level) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 9001076;
		msg.obj = dMsg;
		dMsg.value = level;
		msg.sendToTarget();
	}

	/**
	 * 显示排行榜
	 * 
	 * @param value
	 */
	public static void showRank(int value) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		// Uses the same pattern as the other requests; only the what code tells the receiver this
		// request apart from the rest.
		msg.what = 266837;
		dMsg.value = value;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	public static void showKTP(int value) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 153671;
		dMsg.value = value;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	/**
	 * @param msgValue
	 */
	public static void useItem(int msgValue) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 266840;
		dMsg.value = msgValue;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	/**
	 * 显示更多游戏
	 */
	public static void showMoreGame(int value) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 2513285;
		msg.obj = dMsg;
		dMsg.value = value;
		msg.sendToTarget();
	}

	
	/**
	 * 取消付费
	 * @param sign
	 */
	public static void showQuxiao(int sign){
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 8999490;
		dMsg.value = sign;
		msg.obj = dMsg;
		msg.sendToTarget();
	}

	
	/**
	 * banner接口
	 * 
	 * @param config
	 */
	public static void showBanner(int config) {
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 5805896;
		dMsg.value = config;
		msg.obj = dMsg;
		msg.sendToTarget();
	}
	
	/**
	 * @param config
	 * @param sign 未使用
	 */
	public static void showCp(int config,int sign){
		Message msg = handler.obtainMessage();
		DialogMessage dMsg = new DialogMessage();
		msg.what = 2513289;
		dMsg.value = config;
		msg.obj = dMsg;
		msg.sendToTarget();
	}
	
}
