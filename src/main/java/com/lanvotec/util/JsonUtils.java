package com.lanvotec.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonUtils {

	/** json itself when no tag is given, else its object under rootTag (null when absent). */
	public static JSONObject getRootObject(String rootTag, JSONObject json) {
		if (json == null || TextUtils.isEmpty(rootTag)) {
			return json;
		}
		return json.optJSONObject(rootTag);
	}
}
