/*
 * Holds a social-network profile whose seven values are set once by the constructor and are only
 * read through getters afterwards.
 */
package com.lanvotec.plugin.sns;

/**
 * A profile from a social network.
 */
public class KTSNSUser {
	private final String snsType, userId, nickname, city, avatarUrl, largeAvatarUrl;
	private final int gender;

	/**
	 * Gender comes fifth, between city and the two avatar URLs, unlike the order of the field
	 * declarations, so callers must pass arguments in this order. No argument is checked, so nulls
	 * are stored as given.
	 */
	public KTSNSUser(String snsType, String userId, String nickname, String city, int gender, String avatarUrl, String largeAvatarUrl) {
		this.snsType = snsType;
		this.userId = userId;
		this.nickname = nickname;
		this.city = city;
		this.gender = gender;
		this.avatarUrl = avatarUrl;
		this.largeAvatarUrl = largeAvatarUrl;
	}

	public String getSnsType() { return snsType; }
	public String getUserId() { return userId; }
	public String getNickname() { return nickname; }
	public String getCity() { return city; }
	public int getGender() { return gender; }
	public String getAvatarUrl() { return avatarUrl; }
	public String getLargeAvatarUrl() { return largeAvatarUrl; }
}
