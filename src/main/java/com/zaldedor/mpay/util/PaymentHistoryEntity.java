/*
 * Holds a date, a bill count and a map of amounts keyed by payment method.
 */
package com.zaldedor.mpay.util;

import java.util.Date;
import java.util.HashMap;

public class PaymentHistoryEntity {
	private final Date date;
	private final int numberOfBills;
	private final HashMap<String, Double> paymentMethodsCollectionMap;

	public PaymentHistoryEntity(Date date, Integer numberOfBills) {
		this.date = date;
		// A null count is stored as 0.
		this.numberOfBills = numberOfBills != null ? numberOfBills : 0;
		this.paymentMethodsCollectionMap = new HashMap<String, Double>();

	}

	public void addEmptyRowsFromMap(HashMap<String, Boolean> paymentMethodsExistenceMap) {

	}


}
