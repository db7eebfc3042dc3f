/*
 * Tests RestHttpClient against a JDK HttpServer on a free local port. startServer points the
 * backend URL property at that server and stopServer clears it, so the client takes its base URL
 * from CASConf. The handler records one line per request and answers 409 with a JSON message for
 * addCollection and 200 with a one-element JSON array for any other path. Each test compares the
 * recorded lines with the expected method, path, query, transaction headers and body, so it checks
 * what goes over the wire as well as what the client returns.
 */
package com.zaldedor.cas.utils.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RestHttpClientTest {

	private HttpServer server;
	/** method, path, query, transaction id, transaction time and body of each request */
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startServer() throws IOException {
		// Port 0 asks for any free port, and the real port is read back from getAddress when the
		// URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is read before answering. An absent query or header is recorded as null,
			// and an empty body leaves a trailing space.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst(RestHttpClient.HEADER_TRANSACTION_ID) + " "
					+ exchange.getRequestHeaders().getFirst(RestHttpClient.HEADER_TRANSACTION_TIME) + " " + body);
			if (exchange.getRequestURI().getPath().equals("/api/mpay/addCollection")) {
				answer(exchange, 409, "{\"message\":\"1601 duplicated collection\"}");
			} else {
				answer(exchange, 200, "[{\"id\":\"5\",\"bill_amount\":1500.5,\"deleted_at\":null}]");
			}
		});
		server.start();
		// The URL ends in /api, so a client path like /mpay/bill reaches the server as
		// /api/mpay/bill.
		CASConf.setProperty(RestHttpClient.BACKEND_URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact byte count is sent as the content length, and closing the body stream ends the
		// exchange.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	@After
	public void stopServer() {
		// Clearing the property keeps the URL of this server, which is stopped next, from reaching
		// other tests.
		CASConf.setProperty(RestHttpClient.BACKEND_URL_PROPERTY, null);
		server.stop(0);
	}

	@Test
	public void getsJsonAndSendsFormsWithTheTransactionHeaders() throws Exception {
		RestHttpClient client = new RestHttpClient(2);
		try {
			// No transaction id or time has been set yet, so the GET carries neither header, and
			// the server records both as null.
			List<Map<String, String>> bills = client.getData("/mpay/bill", "bill_number=B 12&biller=7");
			assertEquals(1, bills.size());
			// The JSON number 1500.5 comes back as the string "1500.5". A JSON null stays as a key
			// mapped to null rather than a missing key.
			assertEquals("1500.5", bills.get(0).get("bill_amount"));
			assertTrue(bills.get(0).containsKey("deleted_at"));
			assertNull(bills.get(0).get("deleted_at"));

			client.setCustomTransactionID("tr-1");
			// The time is sent in the transaction time header as epoch milliseconds, 1500000000000
			// unchanged.
			client.setCustomTransactionTime(new Date(1500000000000L));
			// The map goes out as a form body, status=OK, together with both custom headers set
			// just before.
			client.sendData(Map.of("status", "OK"), "/core/syncstatus", RestHttpClient.METHOD_PUT);
		} finally {
			// destroy runs in finally, so the client is released even when an assertion fails.
			client.destroy();
		}
		assertEquals(List.of("GET /api/mpay/bill bill_number=B 12&biller=7 null null ",
				"PUT /api/core/syncstatus null tr-1 1500000000000 status=OK"), requests);
	}

	@Test
	public void errorAnswerIsATechnicalExceptionWithTheBody() throws Exception {
		RestHttpClient client = new RestHttpClient();
		try {
			// The body is form-encoded, so the space in B 12 is sent as +, as the recorded line
			// shows.
			client.sendData(Map.of("bill", "B 12"), "/mpay/addCollection", RestHttpClient.METHOD_POST);
			fail("an error answer must throw");
		} catch (TechnicalException e) {
			// The exception message carries the raw error body, so it parses back as JSON to reach
			// the message field.
			assertEquals("1601 duplicated collection",
					RestHttpClient.convertPairsFromJson(e.getMessage()).get(0).get("message"));
		} finally {
			client.destroy();
		}
		assertEquals(List.of("POST /api/mpay/addCollection null null null bill=B+12"), requests);
	}
}
