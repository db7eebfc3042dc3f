package com.zaldedor.cas.utils.webservices;

import android.net.Uri;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.utils.UserManager;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the backend's REST services. The backend's address is the one provisioning stored
 * (ApiSettings), else the configuration property {@value #BACKEND_URL_PROPERTY}; a service's path is
 * appended to it. A request carries the custom transaction id, transaction time and token as headers
 * when they are set (the token stored by provisioning when no custom one is), and the logged-in
 * user's server id. An answer other than
 * 2xx is a TechnicalException whose message is the answer's body (the backend's JSON error, e.g.
 * {"message":"1601 ..."}), or the status line when the body is empty. Build one per call and
 * destroy it after.
 */
@SuppressWarnings("deprecation")
public class RestHttpClient {

	public static final String BACKEND_URL_PROPERTY = "backend.url";

	/** sendData's method: PUT */
	public static final int METHOD_PUT = 1;
	/** sendData's method: POST */
	public static final int METHOD_POST = 2;

	public static final String HEADER_TRANSACTION_ID = "X-Transaction-Id";
	/** the transaction time in milliseconds since 1970 */
	public static final String HEADER_TRANSACTION_TIME = "X-Transaction-Time";
	public static final String HEADER_TOKEN = "X-Token";
	/** the server id of the logged-in user */
	public static final String HEADER_USER = "X-User-Id";

	private final DefaultHttpClient httpClient;
	private String customTransactionID;
	private Date customTransactionTime;
	private String customToken;

	/** A client that does not repeat a request. */
	public RestHttpClient() {
		this(0);
	}

	/**
	 * @param retryCount how many times a request that could not be sent (no connection) is
	 * repeated; a request that reached the backend is never sent again
	 */
	public RestHttpClient(int retryCount) {
		// DefaultHttpClient: httpclient's builder with its SSL factory cannot run beside the
		// org.apache.http classes of the Android platform
		httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryCount, false));
	}

	public void setCustomTransactionID(String transactionID) {
		customTransactionID = transactionID;
	}

	public void setCustomTransactionTime(Date transactionTime) {
		customTransactionTime = transactionTime;
	}

	/** @param token sent with every request while set, instead of the stored one; null stops it */
	public void setCustomToken(String token) {
		customToken = token;
	}

	/**
	 * Sends the request to the service's path (with the query, if not null) and returns the body
	 * of the answer.
	 *
	 * @throws TechnicalException on a network failure, or with the answer's body as the message
	 * when the answer is not 2xx
	 */
	public String getResponseStr(HttpRequestBase request, String url, String query) throws TechnicalException {
		String backendUrl = ApiSettings.get(ApiSettings.BACKEND_URL);
		if (backendUrl == null) {
			backendUrl = CASConf.getPropertyOrNull(BACKEND_URL_PROPERTY);
		}
		if (backendUrl == null || backendUrl.trim().length() == 0) {
			throw new TechnicalException("The backend's address is not configured: " + BACKEND_URL_PROPERTY);
		}
		try {
			URIBuilder uri = new URIBuilder(backendUrl.trim() + url);
			if (query != null) {
				// The query's values come URL-encoded; only what may not stand in a query is escaped.
				uri = new URIBuilder(backendUrl.trim() + url + "?" + Uri.encode(query, "&=%+"));
			}
			request.setURI(uri.build());
		} catch (URISyntaxException e) {
			throw new TechnicalException("Invalid address: " + backendUrl + url, e);
		}
		if (customTransactionID != null) {
			request.setHeader(HEADER_TRANSACTION_ID, customTransactionID);
		}
		if (customTransactionTime != null) {
			request.setHeader(HEADER_TRANSACTION_TIME, String.valueOf(customTransactionTime.getTime()));
		}
		String token = customToken != null ? customToken : ApiSettings.get(ApiSettings.TOKEN);
		if (token != null) {
			request.setHeader(HEADER_TOKEN, token);
		}
		CasUser user = UserManager.getUser();
		if (user != null && user.getServerId() != null) {
			request.setHeader(HEADER_USER, user.getServerId());
		}

		SLog.d("HTTP " + request.getMethod() + " " + request.getURI());
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				SLog.e("HTTP " + status + " from " + request.getURI() + ": " + body);
				throw new TechnicalException(body.length() > 0 ? body : response.getStatusLine().toString());
			}
			return body;
		} catch (IOException e) {
			throw new TechnicalException("HTTP " + request.getMethod() + " " + request.getURI() + " failed", e);
		}
	}

	/** GET of the service's path; the answer's JSON as convertPairsFromJson gives it. */
	public List<Map<String, String>> getData(String url) throws TechnicalException {
		return getData(url, null);
	}

	/** GET of the service's path with the query, its values URL-encoded (e.g. "bill_number=1&biller=7"). */
	public List<Map<String, String>> getData(String url, String query) throws TechnicalException {
		return convertPairsFromJson(getResponseStr(new HttpGet(), url, query));
	}

	/**
	 * Sends the data as a form to the service's path.
	 *
	 * @param method METHOD_PUT (1) or METHOD_POST (2)
	 * @return the body of the answer
	 */
	public String sendData(Map<String, String> data, String url, int method) throws TechnicalException {
		HttpEntityEnclosingRequestBase request;
		if (method == METHOD_PUT) {
			request = new HttpPut();
		} else if (method == METHOD_POST) {
			request = new HttpPost();
		} else {
			throw new TechnicalException("Unknown method: " + method);
		}
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		request.setEntity(new UrlEncodedFormEntity(form, Consts.UTF_8));
		return getResponseStr(request, url, null);
	}

	/** Releases the client's connections. */
	public void destroy() {
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Reads a JSON array of objects, or one object, as a list of maps of each object's values as
	 * text (a JSON null stays null, and a null item of the array a null map).
	 *
	 * @throws TechnicalException when the text is not such JSON
	 */
	public static List<Map<String, String>> convertPairsFromJson(String json) throws TechnicalException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			Object value = json == null ? null : new JSONTokener(json).nextValue();
			if (value instanceof JSONObject) {
				list.add(toMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					if (array.isNull(i)) {
						list.add(null);
					} else {
						list.add(toMap(array.getJSONObject(i)));
					}
				}
			} else {
				throw new TechnicalException("Not a JSON object or array: " + json);
			}
		} catch (JSONException e) {
			throw new TechnicalException("Not a JSON object or array: " + json, e);
		}
		return list;
	}

	private static Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
		}
		return map;
	}
}
