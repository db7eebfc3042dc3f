package com.zaldedor.mpay.util;

import com.zaldedor.cas.log.app.SLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds receipt XML by placeholder substitution and parses it back into values by position.
 */
public class MfiReceiptXMLUtil {

	/**
	 * The placeholders are substituted with String.replace, which matches literally, so the % and
	 * $ signs need no escaping.
	 */
	private static String SYMBOL_FIELDS = "%$1$%";
	private static String SYMBOL_FIELD_NAME = "%$2$%";
	private static String SYMBOL_FIELD_VALUE = "%$3$%";

	 private static String TEMPLATE_MAIN =
			 "<?xml version=\"1.0\" encoding=\"utf8\"?>" +
					 "<content>" +
					 "<fields>" +
					 SYMBOL_FIELDS+
					 "</fields>"+
			 "</content>";

	 private static String TEMPLATE_FIELD =
			 "<"+SYMBOL_FIELD_NAME+">" +
				SYMBOL_FIELD_VALUE+
			"</"+SYMBOL_FIELD_NAME+">";


	/**
	 * Generate a ReceiptXML Document for cash transaction
	 * @param billerName
	 * @param billerType
	 * @param mtrNumber
	 * @param billAmount
	 * @param serviceChargeAmount
	 * @return
	 */
	public static String generateCashXML(String billerName
			, String billerType
			, String mtrNumber
			, String billAmount
			, String serviceChargeAmount) {
		String outXML = TEMPLATE_MAIN;
		// This order fixes the index parseXML returns for each value: 0 BillerName, 1 BillerType,
		// 2 MtrNumber, 3 BillAmount, 4 ServiceChargeAmount.
		String fieldsXML =
				addField("BillerName", billerName)
				+ addField("BillerType", billerType)
				+ addField("MtrNumber", mtrNumber)
				+ addField("BillAmount", billAmount)
				+ addField("ServiceChargeAmount", serviceChargeAmount)
			;

		outXML = outXML.replace(SYMBOL_FIELDS, fieldsXML);

		return outXML;
	}


	/**
	 * Generate a ReceiptXML Document for Orange/MTN transaction
	 * @param billerName
	 * @param billerType
	 * @param mtrNumber
	 * @param billAmount
	 * @param serviceChargeAmount
	 * @param phoneNumber
	 * @param txCode
	 * @return
	 */
	public static String generateMtnOrangeXML(String billerName
			, String billerType
			, String mtrNumber
			, String billAmount
			, String serviceChargeAmount
			,  String phoneNumber
			, String txCode) {
		String outXML = TEMPLATE_MAIN;
		// The first five fields match the cash receipt. PaidByMsisdn is index 5 and
		// PaidByMsisdnTac is index 6.
		String fieldsXML =
				addField("BillerName", billerName)
				+ addField("BillerType", billerType)
				+ addField("MtrNumber", mtrNumber)
				+ addField("BillAmount", billAmount)
				+ addField("ServiceChargeAmount", serviceChargeAmount)
				+ addField("PaidByMsisdn", phoneNumber)
				+ addField("PaidByMsisdnTac", txCode)
			;

		outXML = outXML.replace(SYMBOL_FIELDS, fieldsXML);

		return outXML;
	}


	/**
	 * Generate a ReceiptXML Document for MicroFinance transaction
	 * @param billerName
	 * @param billerType
	 * @param mtrNumber
	 * @param billAmount
	 * @param serviceChargeAmount
	 * @param mfiPaymentRef
	 * @return
	 */
	public static String generateMicroFinanceXML(String billerName
			, String billerType
			, String mtrNumber
			, String billAmount
			, String serviceChargeAmount
			, String mfiPaymentRef
			) {
		String outXML = TEMPLATE_MAIN;
		// The first five fields match the cash receipt. PaymentReference is index 5.
		String fieldsXML =
				addField("BillerName", billerName)
				+ addField("BillerType", billerType)
				+ addField("MtrNumber", mtrNumber)
				+ addField("BillAmount", billAmount)
				+ addField("ServiceChargeAmount", serviceChargeAmount)
				+ addField("PaymentReference", mfiPaymentRef)
			;

		outXML = outXML.replace(SYMBOL_FIELDS, fieldsXML);

		return outXML;
	}


	/**
	 * Add a new Field to the ReceiptXML Document
	 * @param key Name of the field(receipt key)
	 * @param value
	 * @return
	 */
	private final static String addField(String key, String value) {
		// The name is substituted before the value, so a value containing the name placeholder is
		// left as it is. For example, BillAmount with 500 gives <BillAmount>500</BillAmount>.
		// & and < in the value are written as entities, which parseXML reads back as the signs.
		return TEMPLATE_FIELD.replace(SYMBOL_FIELD_NAME, key)
				.replace(SYMBOL_FIELD_VALUE, SmopaUtils.ifNotNull(value).replace("&", "&amp;").replace("<", "&lt;"));
	}


	/**
	 * Parsing an XML document. Retrieve the field value from a given XML document
	 * @param aXMLContent The content of the receiptXML Document
	 * @return Array of value for each receipt key
	 */
	public static String[] parseXML(String aXMLContent) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations to block external entities, where the parser supports it
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Entity references stay as reference nodes instead of being replaced by their text.
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = null;

		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			SLog.e("ERROR during create instance of XML Document Builder", e);
			return null;
		}

		Document doc = null;
		try {
			doc = dBuilder.parse(new InputSource(new StringReader(aXMLContent)));
		} catch (SAXException e) {
			SLog.e("ERROR during XML parse. XML=\n" + aXMLContent + "\n", e);
			return null;
		} catch (IOException e) {
			SLog.e("ERROR during XML parse. XML=\n" + aXMLContent + "\n", e);
			return null;
		}

		if (doc == null
				|| doc.getDocumentElement() == null
				|| !"content".equals(doc.getDocumentElement().getNodeName())) {

			return null;
		}

		doc.getDocumentElement().normalize();
		LinkedList<String> outList = new LinkedList<String>();

		// The first child of content is taken as the fields element. The templates above write it
		// with no whitespace text before it.
		NodeList fieldList = doc.getDocumentElement()
				.getChildNodes()
				.item(0)
				.getChildNodes();
		Node fieldNode;
		Node firstFieldNodeChild;
		for (int fieldCounter = 0; fieldCounter < fieldList.getLength(); fieldCounter++) {
			fieldNode = fieldList.item(fieldCounter);
			firstFieldNodeChild = fieldNode.getFirstChild();
			// Every child node counts as one value, so positions follow the order the generate
			// methods wrote. An element with no content yields "".
			outList.add(firstFieldNodeChild!=null?firstFieldNodeChild.getNodeValue():"");
		}

		int sizeOutList = outList.size();
		if (sizeOutList == 0) {
			return null;
		}

		String[] out = new String[sizeOutList];
		for (int i = 0; i < sizeOutList; i++) {
			out[i] = outList.get(i);
		}

		return out;
	}
}
