// Stand-in for Umeng social's SocializeUser.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {
	public List<SnsAccount> mAccounts = new ArrayList<SnsAccount>();
}
