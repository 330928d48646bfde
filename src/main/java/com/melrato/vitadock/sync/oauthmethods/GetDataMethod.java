/*
 * Fetches a page of server data with a signed GET. Callers set url, the device and access tokens,
 * signerGen, and the start, max and sinceDate fields, then call execute. execute builds the
 * Authorization header and the query URL from those same fields, logs the URL, and stores the
 * reply in response. Unlike the token requests, it does not shut down the SyncHttpEngine passed
 * in.
 */
package com.melrato.vitadock.sync.oauthmethods;

import android.util.Log;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.ServerConstants;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.utils.RandomStringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Date;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public class GetDataMethod extends AOauthMethod {
    /**
     * start and max page through the results and sinceDate filters them by date. All three feed
     * both the signed parameter list and the query string, so they must not change between signing
     * and sending.
     */
    public TokenSecret accessTokenSecret;
    public int start;
    public int max;
    public long sinceDate;

    public GetDataMethod(SyncHttpEngine syncHttpEngine) {
        super(syncHttpEngine);
    }

    @Override
    protected String createAuthorizationHeader()
            throws SignatureException, UnsupportedEncodingException,
            TokenException {
        // Timestamp and nonce are fresh on each call, so a repeated execute produces a new
        // signature.
        String timestamp = Long.toString(new Date().getTime());
        String nonce = RandomStringUtils.randomAlphanumeric(ServerConstants.NONCE_LENGTH);

        // Keys run in ascending order (date_since, max, the oauth_ entries, then start) as the
        // base string requires. The query parameters appear here because the signature must cover
        // them.
        String dataBaseString = "date_since="
                + sinceDate
                + "&max="
                + Integer.toString(max)
                + "&oauth_consumer_key="
                + deviceTokenSecret.getToken()
                + "&oauth_nonce="
                + nonce
                + "&oauth_signature_method=HMAC-SHA256&oauth_timestamp="
                + timestamp
                + "&oauth_token="
                + accessTokenSecret.getToken()
                + "&oauth_version=1.0a"
                + "&start="
                + start;

        // Only the bare url is encoded here, because the OAuth base URL excludes the query. The
        // query values reach the signature through the sorted parameter list instead.
        final String baseSignatureString = "GET&"
                + URLEncoder.encode(url, "UTF-8") + "&"
                + URLEncoder.encode(dataBaseString, "UTF-8");

        String signature = signerGen.calculateSignature(baseSignatureString,
                deviceTokenSecret.getSecret(), accessTokenSecret.getSecret());

        String authorization = "OAuth " + "oauth_consumer_key=\""
                + deviceTokenSecret.getToken() + "\",oauth_nonce=\"" + nonce
                + "\",oauth_signature_method=\"HMAC-SHA256\",oauth_timestamp=\""
                + timestamp + "\",oauth_token=\""
                + accessTokenSecret.getToken()
                + "\",oauth_version=\"1.0a\",oauth_signature=" + "\""
                + signature + "\"";

        return authorization;
    }

    @Override
    public void execute() throws ParseException,
            IOException, SignatureException, AuthenticationException,
            HttpException, TokenException {

        // The header is built before the URL, but both read the same fields, so their values agree
        // as long as nothing changes those fields in between.
        final String authorization = createAuthorizationHeader();
        final String getRequestUrl = createRequestUrl(start, max, sinceDate);
        Log.i(CommonConstants.DEBUG_LOG_TAG, "GetDataMethod URL:" + getRequestUrl);
        response = mSyncHttpEngine.executeGet(authorization, getRequestUrl);
    }

    @Override
    public String getResponse() {
        return response;
    }

    /**
     * Creates the full request URL (without authorization urls)
     *
     * @return Request Url string
     */
    public String createRequestUrl(int start, int max, long dateSince) {
        // For start 0, max 50 and dateSince 1000 this gives url followed by
        // ?start=0&max=50&date_since=1000. This order need not match the sorted signing order.
        String requestUrl = url + "?start=" + start
                + "&max=" + max + "&date_since=" + dateSince;
        return requestUrl;
    }

}
