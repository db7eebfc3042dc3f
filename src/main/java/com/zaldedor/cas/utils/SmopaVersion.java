package com.zaldedor.cas.utils;

/**
 * Names and versions of the running application, as the backend is told them.
 */
public class SmopaVersion {

	private static String applicationShortName = "smopa";
	private static String apiVersion = "1.0";

	public static void setApplicationShortName(String name) {
		applicationShortName = name;
	}

	public static String getApplicationShortName() {
		return applicationShortName;
	}

	public static void setApiVersion(String version) {
		apiVersion = version;
	}

	public static String getApiVersion() {
		return apiVersion;
	}
}
