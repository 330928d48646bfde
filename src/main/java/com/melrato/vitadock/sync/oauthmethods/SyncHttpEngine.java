package com.melrato.vitadock.sync.oauthmethods;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends the signed sync requests and returns the response body as text (null when the response has
 * none). A 2xx status returns the body; 401 throws AuthenticationException, which SyncActivity takes
 * as rejected access tokens; any other status throws HttpException. The client is made on first use
 * and released by shutdown, so an engine can be used again after shutdown. Only the HttpClient API
 * that Android's own org.apache.http copy shares with HttpClient 4.5 is used.
 */
@SuppressWarnings("deprecation")
public class SyncHttpEngine {

	private HttpClient mHttpClient;
	/**
	 * The request in flight; volatile because cancel reads it on the main thread while the request
	 * runs on a worker thread.
	 */
	private volatile HttpRequestBase mRequest;

	public String executePost(String aAuthorization, String aUrl, String aData, String aContentType,
			String aCharset) throws IOException, HttpException, AuthenticationException {
		return executePost(aAuthorization, aUrl, aData, aContentType, aCharset, null);
	}

	/**
	 * POSTs aData (no body when null) with aContentType, adding "; charset=" when aCharset is set,
	 * and aHeaders besides the Authorization header.
	 */
	public String executePost(String aAuthorization, String aUrl, String aData, String aContentType,
			String aCharset, Header[] aHeaders) throws IOException, HttpException, AuthenticationException {
		HttpPost post = new HttpPost(aUrl);
		if (aContentType != null) {
			// For example "application/json" with "UTF-8" gives "application/json; charset=UTF-8".
			post.setHeader(HTTP.CONTENT_TYPE, aCharset != null ? aContentType + "; charset=" + aCharset : aContentType);
		}
		if (aData != null) {
			// The body is encoded in the same charset the header announces, UTF-8 when none is
			// given.
			post.setEntity(new StringEntity(aData, aCharset != null ? aCharset : HTTP.UTF_8));
		}
		if (aHeaders != null) {
			for (Header header : aHeaders) {
				post.addHeader(header);
			}
		}
		return execute(post, aAuthorization);
	}

	public String executeGet(String aAuthorization, String aUrl)
			throws IOException, HttpException, AuthenticationException {
		return execute(new HttpGet(aUrl), aAuthorization);
	}

	/**
	 * Aborts the request in flight, if any; its execute then throws an IOException. Safe to call
	 * from any thread.
	 */
	public void cancel() {
		HttpRequestBase request = mRequest;
		if (request != null) {
			request.abort();
		}
	}

	/**
	 * Releases the client and its connections.
	 */
	public synchronized void shutdown() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			// The next request creates a new client through getHttpClient.
			mHttpClient = null;
		}
	}

	/**
	 * Synchronized with shutdown, so a worker thread and a shutdown call never see a half-set
	 * client.
	 */
	private synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		return mHttpClient;
	}

	private String execute(HttpRequestBase aRequest, String aAuthorization)
			throws IOException, HttpException, AuthenticationException {
		aRequest.setHeader("Authorization", aAuthorization);
		// Published before the call blocks, so cancel on another thread can abort it.
		mRequest = aRequest;
		try {
			HttpResponse response = getHttpClient().execute(aRequest);
			HttpEntity entity = response.getEntity();
			// The body is read in every case so that the connection is released.
			String body = entity != null ? EntityUtils.toString(entity, HTTP.UTF_8) : null;
			int status = response.getStatusLine().getStatusCode();
			// 401 is checked before the general range so it ends up as AuthenticationException,
			// not HttpException.
			if (status == HttpStatus.SC_UNAUTHORIZED) {
				throw new AuthenticationException(response.getStatusLine().toString());
			}
			if (status < 200 || status >= 300) {
				throw new HttpException(response.getStatusLine().toString());
			}
			return body;
		} finally {
			// Cleared on every exit, so a later cancel finds no request to abort.
			mRequest = null;
		}
	}
}
