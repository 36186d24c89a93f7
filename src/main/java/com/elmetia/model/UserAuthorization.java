/*
 * Holds a user's identity fields and the list of games that user has authorized, read from JSON.
 * Each game entry is filled by AuthorizedGame.fromJSON with no root tag. getId always returns
 * null.
 */
package com.elmetia.model;

import com.elmetia.core.Identifiable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAuthorization implements Identifiable, JsonModel {

    private String userId;//用户ID
    private String nickname;//用户昵称
    private String headUrl;//用户头像
    private String username;//用户名
    
    private ArrayList<AuthorizedGame> authorizedGames;

    @Override
    public String getId() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public ArrayList<AuthorizedGame> getAuthorizedGames() {
        return authorizedGames;
    }

    @Override
    public void fromJSON(JSONObject json, String rootTag) {
        // json must be non-null. There is no null check here, unlike the other models, so a null
        // object throws NullPointerException.
        this.userId = json.optString("user_id");
        this.nickname = json.optString("nickname");
        this.headUrl = json.optString("head_url");
        this.username = json.optString("username");
        
        JSONArray gameArray = json.optJSONArray("authorized_games");
        int totalCount = gameArray == null ? 0 : gameArray.length();
        // Always replaced, so a missing authorized_games array leaves an empty list, and
        // getAuthorizedGames returns null only before any parse.
        authorizedGames = new ArrayList<AuthorizedGame>();
        for (int i = 0; i < totalCount; i++) {
            AuthorizedGame authorizedGame = new AuthorizedGame();
            authorizedGame.fromJSON(gameArray.optJSONObject(i), null);
            authorizedGames.add(authorizedGame);
        }
    }

}
