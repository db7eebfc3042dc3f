/*
 * Round-trips cash receipt fields through generateCashXML and parseXML, and checks that a document
 * of another shape is refused.
 */
package com.zaldedor.mpay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MfiReceiptXMLUtilTest {

	@Test
	public void cashReceiptComesBackFieldByFieldAndAForeignDocumentIsRefused() {
		// A null last field comes back as an empty string.
		String xml = MfiReceiptXMLUtil.generateCashXML("ENEO", "ELECTRICITY", "M-77", "10000.00", null);
		assertArrayEquals(new String[] { "ENEO", "ELECTRICITY", "M-77", "10000.00", "" }, MfiReceiptXMLUtil.parseXML(xml));
		// A document without the receipt's structure parses to null rather than an array.
		assertNull(MfiReceiptXMLUtil.parseXML("<receipt><fields/></receipt>"));
	}

	@Test
	public void ampersandAndLessThanInAValueComeBackAsWritten() {
		// "&" and "<" in values must be escaped on generation and restored on parsing.
		String xml = MfiReceiptXMLUtil.generateCashXML("Water & Power", "Tariff < 5 kVA", "M-77", "10000.0", "125.0");
		assertArrayEquals(new String[] { "Water & Power", "Tariff < 5 kVA", "M-77", "10000.0", "125.0" }, MfiReceiptXMLUtil.parseXML(xml));
	}
}
