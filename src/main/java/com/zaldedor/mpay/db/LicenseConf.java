/*
 * Holds one string key, DEVICE_COLLECTION_MODE, whose value equals its name.
 */
package com.zaldedor.mpay.db;

public class LicenseConf {

	public static final String DEVICE_COLLECTION_MODE = "DEVICE_COLLECTION_MODE";
	
}
