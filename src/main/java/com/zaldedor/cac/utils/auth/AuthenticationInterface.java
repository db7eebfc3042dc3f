package com.zaldedor.cac.utils.auth;

import com.zaldedor.cas.orm.entity.versioned.CacParty;

/**
 * Answer of {@link AuthManager}: whether the person asked proved who they are.
 */
public interface AuthenticationInterface {

	/**
	 * @param party the customer who was asked, null when the logged-in user was asked
	 * @param customerName that customer's name, null when the logged-in user was asked
	 * @param type who was asked
	 * @param successed true when the right secret was given, false when a wrong one was given or
	 * the question was cancelled
	 */
	void onAuthenticated(CacParty party, String customerName, AuthManager.AuthTypes type, boolean successed);
}
