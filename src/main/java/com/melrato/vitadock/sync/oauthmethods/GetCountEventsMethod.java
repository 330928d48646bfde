/*
 * Sends a signed GET that carries only the date_since parameter. It reuses GetDataMethod's execute
 * flow but narrows both the URL and the signed parameter list. execute still passes start, max and
 * sinceDate to createRequestUrl, and the override here ignores start and max.
 */
package com.melrato.vitadock.sync.oauthmethods;

import com.melrato.vitadock.sync.ServerConstants;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.utils.RandomStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Date;

public class GetCountEventsMethod extends GetDataMethod {

    public GetCountEventsMethod(SyncHttpEngine syncHttpEngine) {
        super(syncHttpEngine);
    }

    /**
     * Creates the full request URL (without authorization urls)
     *
     * @return Request Url string
     */
    @Override
    public String createRequestUrl(int start, int max, long dateSince) {
        // Only dateSince is used and start and max are dropped. For example, dateSince 1000 gives
        // url followed by ?date_since=1000.
        String requestUrl = url + "?date_since=" + dateSince;
        return requestUrl;
    }

    @Override
    protected String createAuthorizationHeader() throws SignatureException,
            UnsupportedEncodingException, TokenException {
        // The nonce and the millisecond timestamp are generated on every call, so each execute
        // produces a fresh signature.
        String nonce = RandomStringUtils.randomAlphanumeric(ServerConstants.NONCE_LENGTH);
        String timestamp = Long.toString(new Date().getTime());

        // The signed parameters must match the query exactly. Because the URL carries only
        // date_since, start and max are left out of this sorted list. sinceDate here is the same
        // field that execute passes to createRequestUrl.
        String dataBaseString = "date_since="
                + sinceDate
                + "&oauth_consumer_key="
                + deviceTokenSecret.getToken()
                + "&oauth_nonce="
                + nonce
                + "&oauth_signature_method=HMAC-SHA256&oauth_timestamp="
                + timestamp
                + "&oauth_token="
                + accessTokenSecret.getToken()
                + "&oauth_version=1.0a";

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

}
