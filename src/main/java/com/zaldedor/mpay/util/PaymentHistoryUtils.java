/*
 * Gathers the distinct payment method IDs found in element 0 of each row of the day, week and
 * month arrays into one map. The map stays local to test and is not returned.
 */
package com.zaldedor.mpay.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PaymentHistoryUtils {


	private void test(Date date, ArrayList<String[]> dayArray, ArrayList<String[]> weekArray, ArrayList<String[]> monthArray) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		HashMap<String, Boolean> paymentMethodsExistenceMap = new HashMap<String, Boolean>();

		for (String[] item : dayArray) {
			addPaymentMethodExistanceIfNeeded(paymentMethodsExistenceMap, item[0]);

		}

		for (String[] item : weekArray) {
			addPaymentMethodExistanceIfNeeded(paymentMethodsExistenceMap, item[0]);
		}

		for (String[] item : monthArray) {
			addPaymentMethodExistanceIfNeeded(paymentMethodsExistenceMap, item[0]);
		}


	}

	private void addPaymentMethodExistanceIfNeeded(HashMap<String, Boolean> paymentMethodsExistenceMap, String paymentMethodServerId) {
		// A method that appears in several arrays is stored once; the value is always true, so
		// only the keys carry information.
		if(!paymentMethodsExistenceMap.containsKey(paymentMethodServerId)){
			paymentMethodsExistenceMap.put(paymentMethodServerId, true);
		}

	}
}
