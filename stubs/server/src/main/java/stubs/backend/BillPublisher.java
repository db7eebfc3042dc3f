/* Part of the backend server stand-in: publishes its open bills as SFTP import files. */
package stubs.backend;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see {@link BackendServer}): publishes the open bills of the billers
 * as the backend's SFTP import files, in the layout the app's SFTP import reads.
 * <p>
 * Each publication of a biller gets the next running number N. For every region it writes, under
 * {@code <root>/mpay/<biller>/<N>/full/<region>/} all the region's open bills, and under
 * {@code .../<N>/delta/<region>/} what changed since publication N-1 (new bills inserted, bills no
 * longer open deleted). A folder holds a header file ({@code *.h}) with one line per zip:
 * {@code <md5 of the zip>  <zip name>  <statement count>  <I|D>}; a zip is named
 * {@code <N>_<biller>_<region>_<FULL|DELTA>_<yyyyMMdd>_<segment>.zip}, is encrypted with the
 * licence's import password and holds one file {@code <N>_<biller>_<FULL|DELTA>_<yyyyMMdd>_<segment>.SQL}
 * of SQL statements, each ending with ";\n".
 */
class BillPublisher {

	private static final String TABLE = "mpay_bill_open";
	private static final String DB_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	private final File root;
	private final String zipPassword;
	/** biller -> running number of its last publication */
	private final Map<String, Integer> runningNumbers = new HashMap<String, Integer>();
	/** biller -> region -> bill id -> bill, as last published */
	private final Map<String, Map<String, Map<Long, JSONObject>>> published = new HashMap<String, Map<String, Map<Long, JSONObject>>>();

	BillPublisher(File root, String zipPassword) {
		this.root = root;
		this.zipPassword = zipPassword;
	}

	int getRunningNumber(String billerId) {
		Integer number = runningNumbers.get(billerId);
		return number == null ? 0 : number;
	}

	/**
	 * Publishes the biller's open bills under its next running number.
	 *
	 * @param regions every region to write, also those without bills
	 * @param openBills the biller's open bills (with "id" and "region")
	 */
	void publish(String billerId, List<String> regions, List<JSONObject> openBills) throws IOException, JSONException {
		int number = getRunningNumber(billerId) + 1;
		String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		Map<String, Map<Long, JSONObject>> previous = published.get(billerId);
		Map<String, Map<Long, JSONObject>> current = new HashMap<String, Map<Long, JSONObject>>();
		for (String region : regions) {
			current.put(region, new LinkedHashMap<Long, JSONObject>());
		}
		for (JSONObject bill : openBills) {
			Map<Long, JSONObject> regionBills = current.get(bill.optString("region"));
			if (regionBills != null) {
				regionBills.put(bill.getLong("id"), bill);
			}
		}

		for (String region : regions) {
			Map<Long, JSONObject> now = current.get(region);
			Map<Long, JSONObject> before = previous == null || previous.get(region) == null
					? new HashMap<Long, JSONObject>() : previous.get(region);

			List<String> full = new ArrayList<String>();
			for (JSONObject bill : now.values()) {
				full.add(insertStatement(bill));
			}
			File fullDir = dir(billerId, number, "full", region);
			StringBuilder fullHeader = new StringBuilder();
			fullHeader.append(writeZip(fullDir, number, billerId, region, "FULL", date, 0, full, 'I'));
			write(new File(fullDir, number + "_" + billerId + "_" + region + "_FULL_" + date + ".h"), fullHeader.toString());

			List<String> inserts = new ArrayList<String>();
			List<String> deletes = new ArrayList<String>();
			for (Map.Entry<Long, JSONObject> bill : now.entrySet()) {
				if (!before.containsKey(bill.getKey())) {
					inserts.add(insertStatement(bill.getValue()));
				}
			}
			for (Long id : before.keySet()) {
				if (!now.containsKey(id)) {
					deletes.add("DELETE FROM " + TABLE + " WHERE id = " + id + ";\n");
				}
			}
			File deltaDir = dir(billerId, number, "delta", region);
			StringBuilder deltaHeader = new StringBuilder();
			int segment = 0;
			if (!inserts.isEmpty()) {
				deltaHeader.append(writeZip(deltaDir, number, billerId, region, "DELTA", date, segment++, inserts, 'I'));
			}
			if (!deletes.isEmpty()) {
				deltaHeader.append(writeZip(deltaDir, number, billerId, region, "DELTA", date, segment, deletes, 'D'));
			}
			write(new File(deltaDir, number + "_" + billerId + "_" + region + "_DELTA_" + date + ".h"), deltaHeader.toString());
		}
		runningNumbers.put(billerId, number);
		published.put(billerId, current);
	}

	private File dir(String billerId, int number, String type, String region) throws IOException {
		File dir = new File(root, "mpay/" + billerId + "/" + number + "/" + type + "/" + region);
		Files.createDirectories(dir.toPath());
		return dir;
	}

	/** @return the header line of the zip written */
	private String writeZip(File dir, int number, String billerId, String region, String type, String date,
			int segment, List<String> statements, char operation) throws IOException {
		String zipName = number + "_" + billerId + "_" + region + "_" + type + "_" + date + "_" + segment + ".zip";
		String sqlName = number + "_" + billerId + "_" + type + "_" + date + "_" + segment + ".SQL";
		File zip = new File(dir, zipName);
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
		parameters.setFileNameInZip(sqlName);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), zipPassword.toCharArray())) {
			out.putNextEntry(parameters);
			for (String statement : statements) {
				out.write(statement.getBytes(StandardCharsets.UTF_8));
			}
			out.closeEntry();
		}
		return md5(zip) + "  " + zipName + "  " + statements.size() + "  " + operation + "\n";
	}

	private static String insertStatement(JSONObject bill) throws JSONException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat db = new SimpleDateFormat(DB_DATE_PATTERN, Locale.US);
		try {
			return "INSERT INTO " + TABLE + " (id, biller_id, bill_customer_id, bill_account_id, bill_number,"
					+ " bill_gendate, bill_duedate, bill_amount, mtr_number, customer_name) VALUES ("
					+ bill.getLong("id") + ", " + Long.parseLong(bill.getString("biller_id")) + ", "
					+ text(bill, "bill_customerid") + ", " + text(bill, "bill_accountid") + ", "
					+ text(bill, "bill_number") + ", "
					+ "'" + db.format(day.parse(bill.getString("bill_gendate"))) + "', "
					+ "'" + db.format(day.parse(bill.getString("bill_duedate"))) + "', "
					+ bill.getDouble("bill_amount") + ", " + text(bill, "mtr_number") + ", "
					+ text(bill, "customer_name") + ");\n";
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("bad date in bill " + bill, e);
		}
	}

	private static String text(JSONObject bill, String key) throws JSONException {
		return bill.isNull(key) ? "NULL" : "'" + bill.getString(key).replace("'", "''") + "'";
	}

	private static void write(File file, String content) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String md5(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(Files.readAllBytes(file.toPath()));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
