/*
 * Holds the user data that the SDK hands to the game, as private fields with accessors. headerUrl,
 * gameUserId, needPresentNickname, score and rank have only setters, so this class can fill them
 * but cannot read them back.
 */
package com.elmetia.open;

/**
 * The user as the SDK hands it to the game.
 */
public class KTUser {

    /**
     * Every field keeps its Java default (null, 0 or false) until a setter fills it.
     */
    private String userId;
    private String nickname;
    private String headerUrl;
    private String city;
    private int gender;
    private String gameUserId;
    private boolean needPresentNickname;
    private String score;
    private long rank;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public void setGameUserId(String gameUserId) { this.gameUserId = gameUserId; }
    public void setNeedPresentNickname(boolean need) { this.needPresentNickname = need; }
    public void setScore(String score) { this.score = score; }
    public void setRank(long rank) { this.rank = rank; }
}
