package com.lanvotec.plugin.sns;

/**
 * The result of an authorization: the SNS user it was granted for.
 */
public class KTSNSAccount {
	private final KTSNSUser user;

	public KTSNSAccount(KTSNSUser user) {
		this.user = user;
	}

	public String getUserId() { return user.getUserId(); }
	public KTSNSUser toSNSUser() { return user; }
}
