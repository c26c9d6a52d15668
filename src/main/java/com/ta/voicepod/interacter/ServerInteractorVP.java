/*
 * Sends HTTP requests with Apache HttpClient, making a new DefaultHttpClient for each call. No
 * method throws on network failure; each one returns a marker value instead. sendJsonRequest
 * returns the name of the exception it caught, executeHttpGet returns an empty string,
 * httpGetRequestToServer returns "False", and executeHttPost returns null. Callers must compare
 * the result with these markers to tell a failure from a server reply.
 */
package com.ta.voicepod.interacter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/* Sends HTTP GET and POST requests to the server. */
public class ServerInteractorVP {

	/**
	 * 60 * 1000 = 60000 milliseconds, applied only as the connection timeout in sendJsonRequest.
	 */
	public static final int TIMEOUTCONNECTION = 60 * 1000;
	
	/* Not implemented; always returns null. */
	public String executeHttPost(Context context, String mUrl,
			List<NameValuePair> nameValuePairs) {
		 
		return null; 
	}

	public static String sendJsonRequest(final Context context,
			String jsonString, String URL) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				TIMEOUTCONNECTION);
		String responseData = "UnsupportedEncodingException";
		HttpResponse httpresponse;

		try {

			HttpPost httppost = new HttpPost(URL);

			// getBytes() encodes the JSON with the platform default charset.
			httppost.setEntity(new ByteArrayEntity(jsonString.getBytes()));

			// Execute HTTP Post Request
			httpresponse = httpClient.execute(httppost);

			// The trimmed body is returned, so "OK\n" from the server comes back as "OK".
			responseData = EntityUtils.toString(httpresponse.getEntity())
					.trim();

		} catch (UnsupportedEncodingException e) {
			responseData = "UnsupportedEncodingException";
		} catch (ClientProtocolException e) {
			responseData = "ClientProtocolException";
		} catch (ConnectTimeoutException e) {
			responseData = "ConnectTimeoutException";
			e.printStackTrace();
		} catch (IOException e) {
			responseData = "IOException";
		} catch (ParseException e) {
			responseData = "ParseException";
			e.printStackTrace();
		}

		return responseData;

	}

	/*
	 * get data from server; keyValue holds alternating names and values
	 */
	public String executeHttpGet(String[] params, String mUrl) {
		BufferedReader in = null;
		String data = null;
		try {
			HttpClient client = new DefaultHttpClient();
			String get = "";
			// params must hold name, value pairs at even and odd indexes. For {"id","5","q","a b"}
			// the query becomes "id=5&q=a+b&", with URLEncoder turning the space into "+".
			for (int i = 0; i < params.length; i = i + 2) {
				get = get
						+ URLEncoder.encode(params[i], "UTF-8")
						+ "="
						+ URLEncoder.encode(params[i + 1], "UTF-8");
				get = get + "&";
			}
			// With an empty params array, the request URL is mUrl followed by a bare "?".
			HttpGet request = new HttpGet(mUrl + "?" + get);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// readLine removes line endings, so the platform separator is put back after each
			// line, and the result ends with one.
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			data = sb.toString();
			return data;

		} catch (UnsupportedEncodingException e) {
			data = "";
		} catch (ClientProtocolException e) {
			data = "";
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			data = "";
			e.printStackTrace();
		} catch (IOException e) {
			data = "";
			e.printStackTrace();
		} catch (ParseException e) {
			data = "";
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;

	}

	public static String httpGetRequestToServer(Context context, String URLs) {

		HttpClient client = new DefaultHttpClient();

		HttpGet request = new HttpGet();

		String responseMessage = "False";

		try {

			// Only spaces are escaped, so "a b" becomes "a%20b". Any other character that URI
			// rejects throws, which is caught, and "False" is returned.
			URI url = new URI(URLs.replace(" ", "%20"));

			request.setURI(url);

			// Get the response

			HttpResponse response = client.execute(request);
			// Unlike sendJsonRequest, the body is returned without trimming.
			responseMessage = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// any failure leaves the "False" result
		}
		return responseMessage;
	}

}
