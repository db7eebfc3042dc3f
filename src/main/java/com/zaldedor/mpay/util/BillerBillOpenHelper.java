/*
 * Declares an empty serializable type with a fixed serialVersionUID.
 */
package com.zaldedor.mpay.util;

import java.io.Serializable;

public class BillerBillOpenHelper implements Serializable {

	private static final long serialVersionUID = -3919038333048517164L;

}
