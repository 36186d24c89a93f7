/*
 * Holds a private-chat request read from JSON. A null object leaves every field unchanged, and
 * target_chat_active counts as active only when it is above zero.
 */
package com.elmetia.model;

import org.json.JSONObject;

/*
 * 私聊请求
 */
public class ChatRequest implements JsonModel{

	public boolean targetChatActive;//被邀请方是否已启用私聊
	public String targetUserId;//被邀请方的KT用户ID
	public String requestId;//请求ID
	public String extra;//扩展信息
	
	@Override
	public void fromJSON(JSONObject json, String rootTag) {
		do {
			if(json == null)
				break;
			
			targetChatActive = json.optInt("target_chat_active") > 0;
			targetUserId = json.optString("target_user_id");
			requestId = json.optString("request_id");
		} while (false);
	}
	
	

}
