package in.ralnedex.punch.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL over HTTP GET and parses the body as JSON.
 */
public class BaseParser {

	/**
	 * Connection and read timeout in milliseconds, used only by getJSONFeedFromServer.
	 */
	static int Timeout = 32000;
	String TAG = "BaseParser";
	String url = "";

	/**
	 * 
	 * @param url
	 */
	public BaseParser(String url) {
		this.url = url;
	}

	/**
	 * Returns null when the request, body reading or JSON parsing fails.
	 */
	public JSONObject getJsonObject(HashMap<String, String> headers) {
		Log.e(TAG, "url->" + url);
		try {

			try {
				// A null response makes the next line throw, which the inner generic catch logs.
				String resp = doHttpGet(url, headers);
				// Turns the &apos; entity into a plain apostrophe before JSON parsing.
				resp = resp.replace("&apos;", "\'");
				return new JSONObject(resp);
			} catch (JSONException jsErr) {
				Log.e("JSONObject", "" + jsErr);
				jsErr.printStackTrace();
			} catch (Exception ErrProc) {
				Log.e(TAG, "" + ErrProc);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return null;

	}

	/**
	 * Synchronized on the class, so only one such feed request runs at a time. Unlike doHttpGet,
	 * this passes IO and HTTP failures to the caller.
	 */
	public static synchronized String getJSONFeedFromServer(String inURL,
			HashMap<String, String> headers) throws Exception {
		HttpUriRequest ConnectionURI = new HttpGet(inURL);
		HttpParams HttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(HttpParams, Timeout);
		HttpConnectionParams.setSoTimeout(HttpParams, Timeout);
		HttpClient HTTPClient = new DefaultHttpClient(HttpParams);
		// A null header map means no extra headers.
		if (headers != null) {
			for (Map.Entry<String, String> m : headers.entrySet()) {
				ConnectionURI.setHeader(m.getKey(), m.getValue());
			}
		}
		HttpResponse HTTPResponse = HTTPClient.execute(ConnectionURI);
		InputStream InpStream = HTTPResponse.getEntity().getContent();
		Header Encoding = HTTPResponse.getFirstHeader("Content-Encoding");
		// Unwraps gzip only when the server declares it.
		if (Encoding != null && Encoding.getValue().equalsIgnoreCase("gzip")) {
			InpStream = new GZIPInputStream(InpStream);
		}
		StringBuilder StrResp = new StringBuilder();
		try {
			// Reads in chunks of up to 65536 chars until read returns -1.
			char[] cBuffer = new char[65536];
			int iRead;
			Reader InReader = new InputStreamReader(InpStream);
			do {
				iRead = InReader.read(cBuffer, 0, cBuffer.length);
				if (iRead > 0) {
					StrResp.append(cBuffer, 0, iRead);
				}
			} while (iRead >= 0);
			InpStream.close();
		} catch (Error inErr) {
			InpStream.close();
			inErr.printStackTrace();
		}
		return StrResp.toString();
	}

	/**
	 * Method to do a http get request for retrieving data
	 * 
	 * @param url
	 *            the url of the web page that needs to be retrieved
	 * @param headers
	 *            the headers to set on the request
	 * @return the response body, or null if there was none or the request failed
	 * @throws ClientProtocolException
	 * @throws IOException
	 */

	public String doHttpGet(String url, HashMap<String, String> headers)
			throws ClientProtocolException, IOException {
		HttpClient httpclient;
		HttpGet httpget;
		String resp = null;
		try {
			httpclient = new DefaultHttpClient();
			httpget = new HttpGet(url);
			for (Map.Entry<String, String> m : headers.entrySet()) {
				httpget.setHeader(m.getKey(), m.getValue());
			}
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			// A response with no entity leaves resp null.
			if (entity != null) {

				resp = convertResponseToString(response, entity);

			}
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}
		return resp;
	}

	/**
	 * Returns an empty string if reading fails, and may return partial content read before the
	 * failure.
	 */
	private String convertResponseToString(HttpResponse response,
			HttpEntity entity) {
		GZIPInputStream gzip;
		BufferedReader in1;
		String resp = "";
		InputStream inputStream;
		try {

			inputStream = entity.getContent();
			// Matches gzip anywhere in the last Content-Encoding header's text.
			if (response.containsHeader("Content-Encoding")
					&& response.getLastHeader("Content-Encoding").toString()
							.contains("gzip")) {
				gzip = new GZIPInputStream(inputStream);

				ByteArrayOutputStream szBuffer = new ByteArrayOutputStream();
				// Allocate 1K buffer
				byte[] tByte = new byte[1024];
				while (true) {
					// read returns the number of bytes read, or -1 when there
					// are no more bytes to read
					int iLength = gzip.read(tByte, 0, 1024);
					if (iLength < 0) {
						break;
					}
					// The bytes are gathered and decoded once at the end, so a multibyte character
					// split across chunks stays whole.
					szBuffer.write(tByte, 0, iLength);
				}
				resp = szBuffer.toString();
			} else {
				in1 = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer responseString = new StringBuffer();
				String temp = "";
				// readLine drops line breaks, so lines are concatenated with no separator.
				while ((temp = in1.readLine()) != null) {
					responseString.append(temp);
				}
				resp = responseString.toString();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while convertResponseToString " + e);
		}

		return resp;

	}

}
