package com.zaldedor.mpay.sync;

/**
 * Integer message codes; receivers can tell messages apart only while each value is distinct.
 */
public class MpaySyncMessage {

	/**
	 * Message to export all paid bills
	 */
	public static final int EXPORT_PAID_BILLS = 1001;
}
