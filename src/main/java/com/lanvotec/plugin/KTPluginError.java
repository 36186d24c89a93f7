package com.lanvotec.plugin;

/**
 * An error reported by a plugin. Known SNS codes: 11001 generic, 11005 failed, 11008 denied, 11009 blocked.
 */
public class KTPluginError {
	public int code;
	public String description;
	public String failureReason;
	public String recoverySuggestion;

	public KTPluginError(int code, String description) {
		this.code = code;
		this.description = description;
		this.failureReason = description;
	}
}
