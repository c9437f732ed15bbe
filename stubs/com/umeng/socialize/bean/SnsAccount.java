// Stand-in for Umeng social's SnsAccount: a signed-in WeChat account.
package com.umeng.socialize.bean;

import java.util.Map;

public class SnsAccount {
	private final String userName, accountIconUrl, usid, platform;

	public SnsAccount(String userName, String accountIconUrl, String usid, String platform) {
		this.userName = userName;
		this.accountIconUrl = accountIconUrl;
		this.usid = usid;
		this.platform = platform;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountIconUrl() {
		return accountIconUrl;
	}

	public String getUsid() {
		return usid;
	}

	public String getPlatform() {
		return platform;
	}

	/**
	 * These four getters always return null; the library's return the platform's profile data.
	 */
	public String getBirthday() {
		return null;
	}

	public String getGender() {
		return null;
	}

	public String getProfileUrl() {
		return null;
	}

	public Map<String, Object> getExtendArgs() {
		return null;
	}
}
