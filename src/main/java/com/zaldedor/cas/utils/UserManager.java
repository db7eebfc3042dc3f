package com.zaldedor.cas.utils;

import com.zaldedor.cas.orm.entity.core.CasUser;

/**
 * The logged-in user of the session; null when nobody is logged in.
 */
public class UserManager {

	private static CasUser user;

	public static CasUser getUser() {
		return user;
	}

	/** @param loggedInUser the user who logged in, or null at logout */
	public static void setUser(CasUser loggedInUser) {
		user = loggedInUser;
	}

	public static boolean isAdmin() {
		return user != null && Boolean.TRUE.equals(user.getIsAdmin());
	}
}
