package com.zaldedor.cas.utils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Identifiers of transactions.
 */
public class TransactionUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** @return a payment transaction number: the time in milliseconds and four random digits */
	public static String getPTN() {
		return System.currentTimeMillis() + String.format("%04d", RANDOM.nextInt(10000));
	}
}
