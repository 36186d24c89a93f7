/*
 * Keeps process-wide configuration in static fields, all filled from one server JSON document by
 * parseBaseInfo: app identity, keys, feature switches, topic categories and report types.
 * isAvailable is true only after a successful parse, and only while the enabled value is not
 * "off". saveToPreferences caches the raw document as Base64 in shared preferences, and
 * loadFromPreferences decodes and re-parses it, falling back to separately stored keys. Both
 * preference methods lock on the class. parseBaseInfo takes no lock itself and posts a
 * "kt.bi.updated" event after every call, whether or not parsing succeeded.
 */
package com.elmetia.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvotec.notification.Event;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfo {

	public static int appType;

	public static int gameId;

	public static int gameGroupId;

	public static String appName;

	public static String appIconUrl;

	public static String appDownloadUrl;

	public static String serverKey;
	
	public static String analyticsKeyForKt; 
	
	public static String analyticsKeyForGame;
	
	public static String chatAppKey;
	
	public static boolean debugMode;

	/** 1 while the message box has new messages: mirrors bit 1 of MessageStatus, which sets it. */
	public static int newMessageFlag;
	
	/**
	 * Starts true, so the library counts as enabled until a parsed document says "off". It is
	 * reassigned only when the text parses as JSON.
	 */
	private static boolean enabled = true;
	
	/**
	 * Switch ids 0, 1 and 2 map to cp_icon, cp_moregame and cp_usergame. Entries are overwritten
	 * on each parse that has switches, never removed.
	 */
	private static Hashtable<Integer, Boolean> switchMap = new Hashtable<Integer, Boolean>();
	
	public static ArrayList<TopicCategory> topicCategories = new ArrayList<BaseInfo.TopicCategory>();
	
	public static ArrayList<ReportType> reportTypes = new ArrayList<BaseInfo.ReportType>();
	
	/**
	 * Set true by the first fully successful parse and never reset, so a later failed parse leaves
	 * it true.
	 */
	private static boolean loaded;

	public static boolean isLoaded() {
		return loaded;
	}

	public static final boolean isAvailable() {
		return enabled && loaded;
	}

	public static class TopicCategory {
		
		public int id;
		
		public String name;

		public void parse(JSONObject json) {
			if(json != null){
				id = json.optInt("id");
				name = json.optString("name");
			}
		}
	}
	
	public static class ReportType {
		
		public String type;
		
		public String name;
		
		public boolean checked;

		public void parse(JSONObject json) {
			if(json != null){
				type = json.optString("rtype");
				name = json.optString("name");
			}
		}
	}
	
	/**
	 * An id without an entry reads as off, as every id does before the first parse that carries
	 * switches.
	 */
	public static boolean isSwitchOn(int id) {
		Boolean b = switchMap.get(id);
		return b != null ? b.booleanValue() : false;
	}

	/**
	 * Only the exact lowercase text "on" counts, so a missing key, which gives "", is off.
	 */
	private static boolean isOn(String value) {
		return "on".equals(value);
	}

	public static void parseBaseInfo(String jsonString) {
	    
		// Empty input is only logged here. The JSONObject constructor below then throws, the catch
		// logs the failure, and the update event is still posted.
		if(TextUtils.isEmpty(jsonString)){
			KTLog.d("KTBaseInfo", "Parse KT base info failed! empty string");
		}
		
		try {
			JSONObject json = new JSONObject(jsonString);
			// Stored before the sections are read, so if a later section throws, rawJson holds the
			// new text while this call does not set loaded.
			rawJson = jsonString;
			KTLog.v("KTBaseInfo", "-----base info: " + json);
			enabled = !"off".equals(json.optString("enabled"));

			serverKey = json.optString("s_s");
			chatAppKey = json.optString("chat_app_key");
			
			// app_info
			JSONObject appInfoJson = json.optJSONObject("app_info");
			if (appInfoJson != null) {
				appType = appInfoJson.optInt("app_type");
				gameId = appInfoJson.optInt("game_id");
				gameGroupId = appInfoJson.optInt("game_groupid");
				appName = appInfoJson.optString("app_name");
				appIconUrl = appInfoJson.optString("app_icon_url");
				appDownloadUrl = appInfoJson.optString("app_download_url");
			}

			// switches
			JSONObject switchJson = json.optJSONObject("switches");
			if(switchJson != null && switchMap != null){
				switchMap.put(0, isOn(switchJson.optString("cp_icon")));
				switchMap.put(1, isOn(switchJson.optString("cp_moregame")));
				switchMap.put(2, isOn(switchJson.optString("cp_usergame")));
			}
			
			// topic_config
			 JSONObject topicConfigJson = json.optJSONObject("topic_config");
			 if(topicConfigJson != null){
				 JSONArray categoryArray = topicConfigJson.optJSONArray("category_list");
				 if(categoryArray != null){
					 topicCategories.clear();
			         int categoryCount = categoryArray.length();
			         for ( int i =0 ; i< categoryCount; i ++ ){
			        	 TopicCategory topicCategory = new TopicCategory();
			        	 // getJSONObject throws for a non-object element. That skips the rest of
			        	 // the parse through the catch below, after the list has already been
			        	 // cleared.
			        	 JSONObject categoryJson = categoryArray.getJSONObject(i);
			        	 topicCategory.parse(categoryJson);
			        	 topicCategories.add(topicCategory);
			         }
				 }
			 }
			 
			// report_types
			JSONArray reportTypeArray = json.optJSONArray("report_types");
			if (reportTypeArray != null) {
				reportTypes.clear();
				int reportTypeCount = reportTypeArray.length();
				for (int i = 0; i < reportTypeCount; i++) {
					ReportType reportType = new ReportType();
					JSONObject reportTypeJson = reportTypeArray.getJSONObject(i);
					reportType.parse(reportTypeJson);
					reportTypes.add(reportType);
				}
			}

			 
			// thirdparty_keys
			JSONObject thirdpartyKeysJson = json.optJSONObject("thirdparty_keys");
			if(thirdpartyKeysJson != null){
				analyticsKeyForKt = thirdpartyKeysJson.optString("analytics_elmetia"); 
				analyticsKeyForGame = thirdpartyKeysJson.optString("analytics_game");
			}
			
			loaded = true;

		} catch (Exception e) {
			KTLog.e("KTBaseInfo", "Parse KT base info failed!", e);
		}
		
		NotificationCenter.postNotification(new Event("kt.bi.updated"));
	}

	public static String rawJson;

	public static void saveToPreferences(Context context) {
		synchronized (BaseInfo.class) {
			SharedPreferences.Editor editor = PreferenceUtils.getEditor(context);
			// With a raw document, only the Base64 of its UTF-8 bytes is written. The separate key
			// entries are written only when no raw document exists.
			if (!TextUtils.isEmpty(rawJson)) {
				try {
					editor.putString("kt_app_baseinfo",
							Base64.encodeToString(rawJson.getBytes("utf-8"),
									Base64.DEFAULT));
				} catch (Exception e) {
				}
			} else {
				
				if(!TextUtils.isEmpty(analyticsKeyForGame))
					editor.putString("kt_analytics_appkey_for_game", analyticsKeyForGame);
				
				if(!TextUtils.isEmpty(analyticsKeyForKt))
					editor.putString("kt_analytics_appkey_for_kt", analyticsKeyForKt);

				// An empty chat key removes the stored one, while empty analytics keys leave
				// earlier stored values in place.
				if(!TextUtils.isEmpty(chatAppKey))
					editor.putString("kt_chat_appkey_for_game", chatAppKey);
				else
					editor.remove("kt_chat_appkey_for_game");
			}
			PreferenceUtils.commit(editor);
		}
	}

	public static void loadFromPreferences(Context context) {
		synchronized (BaseInfo.class) {
			SharedPreferences pref = PreferenceUtils.getPreferences(context);
			String encoded = pref.getString("kt_app_baseinfo", null);

			if (!TextUtils.isEmpty(encoded)) {
				byte[] byteArray = Base64.decode(encoded,
						Base64.DEFAULT);
				try {
					String jsonStr = new String(byteArray, "utf-8");
					parseBaseInfo(jsonStr);
					// loaded may already be true from an earlier parse, and then this returns even
					// if the cached text failed to parse.
					if (loaded) {
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Fallback when no cached document exists, or when decoding or parsing it fails.
			analyticsKeyForKt= pref.getString("kt_analytics_appkey_for_kt", null);
			analyticsKeyForGame= pref.getString("kt_analytics_appkey_for_game", null);
			chatAppKey=pref.getString("kt_chat_appkey_for_game", null);
		}
	}
}
