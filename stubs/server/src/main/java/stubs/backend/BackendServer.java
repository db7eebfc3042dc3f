/* Stand-in for the backend server (outside code that cannot be had): see the class comment below. */
package stubs.backend;

import au.com.bytecode.opencsv.CSVReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

/**
 * STAND-IN for the backend server of the bill-collection system (outside code that cannot be had).
 * <p>
 * A small HTTP server (JDK com.sun.net.httpserver) on the loopback address, with a port chosen at
 * start, paired with an Apache MINA SFTP server on the loopback address serving its folder. Its data
 * come from a JSON file (default: backend-data.json beside this class): the device and its
 * registration credentials, users (with their password hashes and regions), accounts and limits,
 * the master-data tables by server path, the open bills and the device licence's passwords. It
 * answers the calls the app and its framework make, from that data and from what it has received:
 * <ul>
 * <li>POST /core/device/register (provisioning), GET /core/servertime, GET /core/user and a GET of
 * every table path of the data ("/core/role", "/mpay/billers" with each biller's running number as
 * proc_nmb, "/mpay/servicecharge", ...);</li>
 * <li>WS103 PUT /core/syncstatus, WS108 GET /mpay/bill, WS109 POST /mpay/addCollection (1600 saved,
 * 1601 duplicate, 1603 no credits, 1604 daily cash, 1605 daily total, 1606 weekly total), WS110 GET
 * /mpay/servicecharge, WS111 GET /mpay/mybalance, WS112 POST /mpay/transactions;</li>
 * <li>WS104 GET /mpay/checkBillerProc, WS105 POST /sync/binaryStart, WS106 PUT
 * /sync/binaryDone/&lt;trid&gt;, WS107 GET /sync/binary/validate (checks the uploaded export's MD5,
 * opens it with the export password and records its collections).</li>
 * </ul>
 * It records registrations, collections (online ones and exported offline ones), transactions,
 * sync statuses and exports, and computes balances and daily/weekly totals from them. Its open
 * bills are published as SFTP import files (see {@link BillPublisher}) at start and on
 * {@link #publishBills()}. Every call but the registration needs the device's token (or the
 * licence's sync service token) in X-Token; the agent of a call is the user server id in X-User-Id
 * (WS109: the form's "agent"). An error is a non-2xx answer {"message":"&lt;code&gt;",
 * "description":"..."}.
 */
public class BackendServer {

	public static final String DEFAULT_DATA = "/stubs/backend/backend-data.json";
	public static final String HEADER_TOKEN = "X-Token";
	public static final String HEADER_USER = "X-User-Id";
	public static final String HEADER_TRANSACTION_TIME = "X-Transaction-Time";

	private static final String PROVIDER_TYPE_CASH = "502";
	private static final String BILLER_STATUS_ACTIVE = "701";

	private final JSONObject data;
	private final Path folder;
	private final BillPublisher publisher;
	private final Records records = new Records();
	private final List<JSONObject> openBills = new ArrayList<JSONObject>();
	/** trid of each export transfer -> "started", "validated" or "done" */
	private final Map<String, String> transfers = new HashMap<String, String>();
	private HttpServer http;
	private SshServer sftp;

	private BackendServer(JSONObject data) throws IOException, JSONException {
		this.data = data;
		this.folder = Files.createTempDirectory("backend-sftp");
		Files.createDirectories(folder.resolve("mpay/in"));
		this.publisher = new BillPublisher(folder.toFile(), licence("ZIP_IMPORT_PWD"));
		JSONArray bills = data.getJSONArray("open_bills");
		for (int i = 0; i < bills.length(); i++) {
			openBills.add(bills.getJSONObject(i));
		}
	}

	/** Starts the servers with the default data file. */
	public static BackendServer start() throws IOException {
		return start(null);
	}

	/** Starts the HTTP and SFTP servers with the data file (null: the default one) and publishes the open bills. */
	public static BackendServer start(File dataFile) throws IOException {
		byte[] json;
		if (dataFile != null) {
			json = Files.readAllBytes(dataFile.toPath());
		} else {
			try (InputStream in = BackendServer.class.getResourceAsStream(DEFAULT_DATA)) {
				json = in.readAllBytes();
			}
		}
		try {
			BackendServer server = new BackendServer(new JSONObject(new String(json, StandardCharsets.UTF_8)));
			server.startSftp();
			server.startHttp();
			server.publishBills();
			return server;
		} catch (JSONException e) {
			throw new IOException("bad backend data", e);
		}
	}

	private void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Throwable t) {
				t.printStackTrace();
				answer(exchange, 500, error("1305", String.valueOf(t)));
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	private void startSftp() throws IOException, JSONException {
		JSONObject account = data.getJSONObject("device").getJSONObject("sftp");
		final String user = account.getString("user");
		final String password = account.getString("password");
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost(InetAddress.getLoopbackAddress().getHostAddress());
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempFile("backend-host", ".key")));
		sftp.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(folder));
		sftp.start();
	}

	/** @return the base URL of the backend, e.g. http://127.0.0.1:40123 */
	public String getUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public String getSftpHost() {
		return sftp.getHost();
	}

	public int getSftpPort() {
		return sftp.getPort();
	}

	public String getSftpUser() throws JSONException {
		return data.getJSONObject("device").getJSONObject("sftp").getString("user");
	}

	public String getSftpPassword() throws JSONException {
		return data.getJSONObject("device").getJSONObject("sftp").getString("password");
	}

	/** @return the folder the SFTP server serves */
	public File getSftpFolder() {
		return folder.toFile();
	}

	/** @return the data the server was started with (device, users, licence, tables, open bills) */
	public JSONObject getData() {
		return data;
	}

	/** @return a value of the device licence's section of the data, e.g. ZIP_IMPORT_PWD */
	public String licence(String key) throws JSONException {
		return data.getJSONObject("licence").getString(key);
	}

	public Records getRecords() {
		return records;
	}

	/** Adds an open bill (as in the data file's open_bills); it is published by the next {@link #publishBills()}. */
	public synchronized void addOpenBill(JSONObject bill) {
		openBills.add(bill);
	}

	/** Publishes every biller's open (not collected) bills under the biller's next running number. */
	public synchronized void publishBills() throws IOException {
		try {
			TreeSet<String> regions = new TreeSet<String>();
			JSONArray users = data.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				for (String region : users.getJSONObject(i).optString("regions").split(",")) {
					if (region.trim().length() > 0) {
						regions.add(region.trim());
					}
				}
			}
			for (JSONObject bill : openBills) {
				regions.add(bill.getString("region"));
			}
			JSONArray billers = table("/mpay/billers");
			for (int i = 0; i < billers.length(); i++) {
				String billerId = billers.getJSONObject(i).getString("id");
				List<JSONObject> bills = new ArrayList<JSONObject>();
				for (JSONObject bill : currentOpenBills()) {
					if (billerId.equals(bill.getString("biller_id"))) {
						bills.add(bill);
					}
				}
				publisher.publish(billerId, new ArrayList<String>(regions), bills);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public void stop() throws IOException {
		http.stop(0);
		sftp.stop(true);
		try (java.util.stream.Stream<Path> files = Files.walk(folder)) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/** What the backend has received, each entry a map of texts (newest last). */
	public static class Records {
		private final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();
		private final List<Map<String, String>> collections = new ArrayList<Map<String, String>>();
		private final List<Map<String, String>> transactions = new ArrayList<Map<String, String>>();
		private final List<Map<String, String>> syncStatuses = new ArrayList<Map<String, String>>();
		private final List<Map<String, String>> exports = new ArrayList<Map<String, String>>();

		/** device registrations: login, device_id, time */
		public synchronized List<Map<String, String>> registrations() {
			return new ArrayList<Map<String, String>>(registrations);
		}

		/** collections: mode (online: WS109, offline: from an export), agent, biller, bill, total, pay_type, ptn, time */
		public synchronized List<Map<String, String>> collections() {
			return new ArrayList<Map<String, String>>(collections);
		}

		/** WS112 transactions: agent, amt, ref, ptn, time */
		public synchronized List<Map<String, String>> transactions() {
			return new ArrayList<Map<String, String>>(transactions);
		}

		/** WS103 sync statuses: agent, status, time */
		public synchronized List<Map<String, String>> syncStatuses() {
			return new ArrayList<Map<String, String>>(syncStatuses);
		}

		/** validated exports: filename, trid, checksum, signature, code, payments, bills_paid, receipts */
		public synchronized List<Map<String, String>> exports() {
			return new ArrayList<Map<String, String>>(exports);
		}

		private synchronized void add(List<Map<String, String>> list, Map<String, String> entry) {
			list.add(entry);
		}
	}

	// ---------------------------------------------------------------- requests

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = pairs(exchange.getRequestURI().getRawQuery(), true);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		if (method.equals("POST") && path.equals("/core/device/register")) {
			register(exchange, pairs(body, true));
			return;
		}
		String token = exchange.getRequestHeaders().getFirst(HEADER_TOKEN);
		if (token == null || !(token.equals(data.getJSONObject("device").getString("token"))
				|| token.equals(licence("SYNC_SERVICE_TOKEN")))) {
			answer(exchange, 401, error("1303", "Denied: unknown token"));
			return;
		}
		String agent = exchange.getRequestHeaders().getFirst(HEADER_USER);

		if (method.equals("GET") && path.equals("/core/servertime")) {
			answer(exchange, 200, new JSONObject().put("time", System.currentTimeMillis())
					.put("timezone", TimeZone.getDefault().getID()).toString());
		} else if (method.equals("GET") && path.equals("/core/user")) {
			answer(exchange, 200, data.getJSONArray("users").toString());
		} else if (method.equals("GET") && path.equals("/mpay/billers")) {
			JSONArray billers = new JSONArray(table(path).toString());
			for (int i = 0; i < billers.length(); i++) {
				JSONObject biller = billers.getJSONObject(i);
				biller.put("proc_nmb", String.valueOf(publisher.getRunningNumber(biller.getString("id"))));
			}
			answer(exchange, 200, billers.toString());
		} else if (method.equals("GET") && data.getJSONObject("tables").has(path)) {
			answer(exchange, 200, table(path).toString());
		} else if (method.equals("PUT") && path.equals("/core/syncstatus")) {
			Map<String, String> status = pairs(body, true);
			status.put("agent", agent);
			status.put("time", String.valueOf(System.currentTimeMillis()));
			records.add(records.syncStatuses, status);
			answer(exchange, 200, new JSONObject().put("status", "OK").toString());
		} else if (method.equals("GET") && path.equals("/mpay/bill")) {
			findBills(exchange, query);
		} else if (method.equals("POST") && path.equals("/mpay/addCollection")) {
			addCollection(exchange, pairs(body, true));
		} else if (method.equals("GET") && path.equals("/mpay/mybalance")) {
			balance(exchange, agent);
		} else if (method.equals("POST") && path.equals("/mpay/transactions")) {
			transactions(exchange, agent, body);
		} else if (method.equals("GET") && path.equals("/mpay/checkBillerProc")) {
			JSONArray answer = new JSONArray();
			JSONArray billers = table("/mpay/billers");
			for (int i = 0; i < billers.length(); i++) {
				JSONObject biller = billers.getJSONObject(i);
				answer.put(new JSONObject().put("biller_id", biller.getString("id")).put("status_id",
						BILLER_STATUS_ACTIVE.equals(biller.optString("status_id")) ? "2000" : "2001"));
			}
			answer(exchange, 200, answer.toString());
		} else if (method.equals("POST") && path.equals("/sync/binaryStart")) {
			String trid = UUID.randomUUID().toString();
			transfers.put(trid, "started");
			answer(exchange, 200, new JSONObject().put("trid", trid).put("time", System.currentTimeMillis())
					.put("timezone", TimeZone.getDefault().getID()).toString());
		} else if (method.equals("PUT") && path.startsWith("/sync/binaryDone/")) {
			String trid = path.substring("/sync/binaryDone/".length());
			if (!"validated".equals(transfers.get(trid))) {
				answer(exchange, 409, error("1304", "Transfer not validated: " + trid));
				return;
			}
			transfers.put(trid, "done");
			answer(exchange, 200, new JSONObject().put("trid", trid).put("time", System.currentTimeMillis()).toString());
		} else if (method.equals("GET") && path.equals("/sync/binary/validate")) {
			validateExport(exchange, query);
		} else {
			answer(exchange, 404, error("1301", "Not found: " + method + " " + path));
		}
	}

	private void register(HttpExchange exchange, Map<String, String> form) throws Exception {
		JSONObject device = data.getJSONObject("device");
		JSONObject registration = device.getJSONObject("registration");
		if (!registration.getString("login").equals(form.get("login"))
				|| !registration.getString("password").equals(form.get("password"))) {
			answer(exchange, 401, error("1303", "Denied: wrong registration credentials"));
			return;
		}
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("login", form.get("login"));
		entry.put("device_id", device.getString("device_id"));
		entry.put("time", String.valueOf(System.currentTimeMillis()));
		records.add(records.registrations, entry);
		answer(exchange, 200, new JSONObject()
				.put("device_id", device.getString("device_id"))
				.put("token", device.getString("token"))
				.put("sftp_host", getSftpHost())
				.put("sftp_port", String.valueOf(getSftpPort()))
				.put("sftp_user", getSftpUser())
				.put("sftp_password", getSftpPassword())
				.put("time", System.currentTimeMillis()).toString());
	}

	/**
	 * WS108: the biller's open bills whose bill number or meter number (nmb, the device sends a meter
	 * search with it) or customer id (cid) is the one asked.
	 */
	private void findBills(HttpExchange exchange, Map<String, String> query) throws Exception {
		String biller = query.get("biller");
		String number = query.get("nmb");
		String customer = query.get("cid");
		if (biller == null || (number == null && customer == null)) {
			answer(exchange, 400, error("1300", "Not enough arguments"));
			return;
		}
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
		JSONArray answer = new JSONArray();
		for (JSONObject bill : currentOpenBills()) {
			if (biller.equals(bill.getString("biller_id"))
					&& (number != null ? number.equalsIgnoreCase(bill.getString("bill_number"))
							|| number.equalsIgnoreCase(bill.getString("mtr_number"))
							: customer.equalsIgnoreCase(bill.getString("bill_customerid")))) {
				answer.put(new JSONObject()
						.put("id", bill.getLong("id"))
						.put("biller_id", bill.getString("biller_id"))
						.put("bill_number", bill.getString("bill_number"))
						.put("bill_customerid", bill.getString("bill_customerid"))
						.put("bill_accountid", bill.getString("bill_accountid"))
						.put("bill_gendate", day.parse(bill.getString("bill_gendate")).getTime())
						.put("bill_duedate", day.parse(bill.getString("bill_duedate")).getTime())
						.put("bill_amount", bill.getDouble("bill_amount"))
						.put("mtr_number", bill.getString("mtr_number"))
						.put("customer_name", bill.getString("customer_name")));
			}
		}
		answer(exchange, 200, answer.toString());
	}

	/** WS109: checks duplicate and limits, then records the collection. */
	private void addCollection(HttpExchange exchange, Map<String, String> form) throws Exception {
		String agent = form.get("agent");
		String biller = form.get("biller");
		String bill = form.get("bill");
		if (agent == null || biller == null || bill == null || form.get("total") == null) {
			answer(exchange, 400, error("1300", "Not enough arguments"));
			return;
		}
		if (isCollected(biller, bill)) {
			answer(exchange, 409, error("1601", "Duplicate collection of bill " + bill));
			return;
		}
		double total = Double.parseDouble(form.get("total"));
		Totals totals = totals(agent);
		JSONObject account = account(agent);
		if (account == null || totals.balance < total) {
			answer(exchange, 403, error("1603", "No credits"));
			return;
		}
		if (PROVIDER_TYPE_CASH.equals(form.get("pay_type"))
				&& totals.dailyCash + total > account.getDouble("limitDailyCash")) {
			answer(exchange, 403, error("1604", "Daily cash limit"));
			return;
		}
		if (totals.dailyTotal + total > account.getDouble("limitDailyTotal")) {
			answer(exchange, 403, error("1605", "Daily total limit"));
			return;
		}
		if (totals.weeklyTotal + total > account.getDouble("limitWeeklyTotal")) {
			answer(exchange, 403, error("1606", "Weekly total limit"));
			return;
		}
		Map<String, String> collection = new LinkedHashMap<String, String>(form);
		collection.put("mode", "online");
		collection.put("time", String.valueOf(System.currentTimeMillis()));
		records.add(records.collections, collection);
		answer(exchange, 200, new JSONObject().put("message", "1600").put("description", "Collection saved").toString());
	}

	/** WS111 */
	private void balance(HttpExchange exchange, String agent) throws Exception {
		JSONObject account = agent == null ? null : account(agent);
		if (account == null) {
			answer(exchange, 404, error("1301", "No account of agent " + agent));
			return;
		}
		Totals totals = totals(agent);
		answer(exchange, 200, new JSONObject()
				.put("balance", totals.balance)
				.put("amntDailyTotal", totals.dailyTotal)
				.put("amntDailyCash", totals.dailyCash)
				.put("amntWeeklyTotal", totals.weeklyTotal)
				.put("limitDailyTotal", account.getDouble("limitDailyTotal"))
				.put("limitDailyCash", account.getDouble("limitDailyCash"))
				.put("limitWeeklyTotal", account.getDouble("limitWeeklyTotal")).toString());
	}

	/** WS112: the body is "content=" and a JSON array of {amt, ref, ptn}; a ptn already received is skipped. */
	private void transactions(HttpExchange exchange, String agent, String body) throws Exception {
		if (agent == null || !body.startsWith("content=")) {
			answer(exchange, 400, error("1300", "Not enough arguments"));
			return;
		}
		JSONArray items = new JSONArray(body.substring("content=".length()));
		String time = exchange.getRequestHeaders().getFirst(HEADER_TRANSACTION_TIME);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String ptn = item.optString("ptn");
			boolean known = false;
			for (Map<String, String> transaction : records.transactions()) {
				known |= ptn.length() > 0 && ptn.equals(transaction.get("ptn"));
			}
			if (known) {
				continue;
			}
			Map<String, String> transaction = new LinkedHashMap<String, String>();
			transaction.put("agent", agent);
			transaction.put("amt", String.valueOf(item.getDouble("amt")));
			transaction.put("ref", item.optString("ref"));
			transaction.put("ptn", ptn);
			transaction.put("transaction_time", time);
			transaction.put("time", String.valueOf(System.currentTimeMillis()));
			records.add(records.transactions, transaction);
		}
		answer(exchange, 200, new JSONObject().put("balance", totals(agent).balance).put("status", "OK").toString());
	}

	/** WS107: the uploaded export must be a started transfer whose MD5 is the checksum given. */
	private void validateExport(HttpExchange exchange, Map<String, String> query) throws Exception {
		String filename = query.get("filename");
		String checksum = query.get("checksum");
		if (filename == null || checksum == null || query.get("signature") == null) {
			answer(exchange, 400, error("1300", "Not enough arguments"));
			return;
		}
		String trid = filename.endsWith(".zip") ? filename.substring(0, filename.length() - 4) : filename;
		File file = folder.resolve("mpay/in").resolve(filename).toFile();
		if (!transfers.containsKey(trid) || !file.isFile()) {
			answer(exchange, 404, error("1301", "Unknown transfer or file: " + filename));
			return;
		}
		if (!BillPublisher.md5(file).equalsIgnoreCase(checksum)) {
			answer(exchange, 409, error("1306", "Checksum mismatch: " + filename));
			return;
		}
		List<Map<String, String>> payments;
		int billsPaid, receipts;
		try {
			Map<String, List<String[]>> csv = readExport(file);
			payments = rows(csv.get("mpay_payment_collected.csv"), PAYMENT_COLUMNS);
			billsPaid = csv.containsKey("mpay_bill_paid.csv") ? csv.get("mpay_bill_paid.csv").size() : 0;
			receipts = csv.containsKey("mpay_receipt.csv") ? csv.get("mpay_receipt.csv").size() : 0;
		} catch (IOException e) {
			answer(exchange, 409, error("1305", "Export cannot be read: " + e.getMessage()));
			return;
		}
		for (Map<String, String> payment : payments) {
			Map<String, String> collection = new LinkedHashMap<String, String>();
			collection.put("mode", "offline");
			collection.put("agent", payment.get("agent_id"));
			collection.put("biller", payment.get("biller_id"));
			collection.put("bill", payment.get("bill_number"));
			collection.put("total", payment.get("collected_total"));
			collection.put("pay_type", payment.get("payment_provider_type"));
			collection.put("ptn", payment.get("ptn"));
			collection.put("export", filename);
			collection.put("time", String.valueOf(System.currentTimeMillis()));
			records.add(records.collections, collection);
		}
		Map<String, String> export = new LinkedHashMap<String, String>();
		export.put("filename", filename);
		export.put("trid", trid);
		export.put("checksum", checksum);
		export.put("signature", query.get("signature"));
		export.put("code", "1400");
		export.put("payments", String.valueOf(payments.size()));
		export.put("bills_paid", String.valueOf(billsPaid));
		export.put("receipts", String.valueOf(receipts));
		records.add(records.exports, export);
		transfers.put(trid, "validated");
		answer(exchange, 200, new JSONObject().put("message", "1400").toString());
	}

	/** the columns of an export's mpay_payment_collected.csv (the app's query without created_at) */
	private static final String[] PAYMENT_COLUMNS = { "agent_id", "bill_amount_paid", "biller_id",
			"collected_service_charge", "collected_total", "collector_company_id", "created_by", "is_notified",
			"payment_provider_type", "payment_ref_id", "bill_number", "service_charge_id", "bill_customerid",
			"service_charge_collector", "service_charge_zaldedor", "vat_mav", "vat_cc", "vat_value", "ptn" };

	private Map<String, List<String[]>> readExport(File zip) throws IOException, JSONException {
		Map<String, List<String[]>> files = new HashMap<String, List<String[]>>();
		try (ZipFile zipFile = new ZipFile(zip, licence("ZIP_EXPORT_PWD").toCharArray())) {
			for (FileHeader header : zipFile.getFileHeaders()) {
				try (CSVReader reader = new CSVReader(new InputStreamReader(zipFile.getInputStream(header),
						StandardCharsets.UTF_8))) {
					files.put(header.getFileName(), reader.readAll());
				}
			}
		}
		return files;
	}

	private static List<Map<String, String>> rows(List<String[]> lines, String[] columns) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (lines != null) {
			for (String[] line : lines) {
				if (line.length == 1 && line[0].length() == 0) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length && i < line.length; i++) {
					row.put(columns[i], line[i]);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- computed state

	private JSONArray table(String path) throws JSONException {
		return data.getJSONObject("tables").getJSONArray(path);
	}

	private JSONObject account(String agent) throws JSONException {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			if (agent.equals(accounts.getJSONObject(i).getString("agent_id"))) {
				return accounts.getJSONObject(i);
			}
		}
		return null;
	}

	private boolean isCollected(String biller, String bill) {
		for (Map<String, String> collection : records.collections()) {
			if (biller.equals(collection.get("biller")) && bill.equalsIgnoreCase(collection.get("bill"))) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> currentOpenBills() throws JSONException {
		List<JSONObject> bills = new ArrayList<JSONObject>();
		for (JSONObject bill : openBills) {
			if (!isCollected(bill.getString("biller_id"), bill.getString("bill_number"))) {
				bills.add(bill);
			}
		}
		return bills;
	}

	private static class Totals {
		double balance, dailyTotal, dailyCash, weeklyTotal;
	}

	/**
	 * The balance is the account's balance less the agent's online collections and WS112
	 * transactions; the totals count those of today and of this week (from Monday); a transaction
	 * counts as cash when an export brought its collection (same ptn) as a cash payment.
	 */
	private Totals totals(String agent) throws JSONException {
		Totals totals = new Totals();
		JSONObject account = account(agent);
		totals.balance = account == null ? 0 : account.getDouble("balance");
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long midnight = day.getTimeInMillis();
		while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		long monday = day.getTimeInMillis();

		List<Map<String, String>> collections = records.collections();
		for (Map<String, String> collection : collections) {
			if (agent.equals(collection.get("agent")) && "online".equals(collection.get("mode"))) {
				add(totals, Double.parseDouble(collection.get("total")), Long.parseLong(collection.get("time")),
						PROVIDER_TYPE_CASH.equals(collection.get("pay_type")), midnight, monday);
			}
		}
		for (Map<String, String> transaction : records.transactions()) {
			if (agent.equals(transaction.get("agent"))) {
				boolean cash = false;
				for (Map<String, String> collection : collections) {
					cash |= "offline".equals(collection.get("mode")) && transaction.get("ptn").equals(collection.get("ptn"))
							&& PROVIDER_TYPE_CASH.equals(collection.get("pay_type"));
				}
				add(totals, Double.parseDouble(transaction.get("amt")), Long.parseLong(transaction.get("time")),
						cash, midnight, monday);
			}
		}
		return totals;
	}

	private static void add(Totals totals, double amount, long time, boolean cash, long midnight, long monday) {
		totals.balance -= amount;
		if (time >= midnight) {
			totals.dailyTotal += amount;
			if (cash) {
				totals.dailyCash += amount;
			}
		}
		if (time >= monday) {
			totals.weeklyTotal += amount;
		}
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static String error(String code, String description) {
		try {
			return new JSONObject().put("message", code).put("description", description).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "a=1&b=2" as a map; decode: the text is form-encoded (a query or a form body) */
	private static Map<String, String> pairs(String text, boolean decode) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.length() == 0) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				key = URLDecoder.decode(key, StandardCharsets.UTF_8);
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			}
			map.put(key, value);
		}
		return map;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
