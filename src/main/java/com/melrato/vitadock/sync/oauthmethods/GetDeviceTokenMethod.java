/*
 * Obtains a device token by posting a request signed only with the application token and secret,
 * with the device id sent in a separate header. getConfiguredInstance creates the instance with
 * its own SyncHttpEngine and sets the fields. execute signs and posts once, then shuts the engine
 * down. getDeviceTokenSecret parses the token pair from the stored reply. The other token requests
 * in this package use a deviceTokenSecret as their consumer key.
 */
package com.melrato.vitadock.sync.oauthmethods;

import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.utils.NonceGenerator;
import com.melrato.vitadock.sync.utils.Signer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.message.BasicHeader;

public class GetDeviceTokenMethod extends AOauthMethod {
    public String deviceId;

    public TokenSecret appTokenSecret;

    public GetDeviceTokenMethod() {
        super(new SyncHttpEngine());
    }

    /**
     * The timestamp is captured here in milliseconds and reused by every createAuthorizationHeader
     * call on this instance.
     */
    public static GetDeviceTokenMethod getConfiguredInstance(String deviceId, String url, TokenSecret appTokenSecret) {
        GetDeviceTokenMethod getDeviceTokenMethod = new GetDeviceTokenMethod();
        getDeviceTokenMethod.url = url;
        getDeviceTokenMethod.nonceGen = new NonceGenerator();
        getDeviceTokenMethod.timestamp = System.currentTimeMillis();
        getDeviceTokenMethod.signerGen = new Signer();
        getDeviceTokenMethod.appTokenSecret = appTokenSecret;
        getDeviceTokenMethod.contentType = "application/x-www-form-urlencoded";
        getDeviceTokenMethod.charset = null;
        getDeviceTokenMethod.deviceId = deviceId;

        return getDeviceTokenMethod;
    }

    public void execute() throws ParseException, IOException,
            SignatureException, AuthenticationException, HttpException,
            TokenException {
        final String authorization = createAuthorizationHeader();
        // device_id travels as its own HTTP header and is not in the signed parameter list, so
        // changing it does not change the signature.
        Header deviceIdHeader = new BasicHeader("device_id", deviceId);
        Header[] headers = {deviceIdHeader};
        response = mSyncHttpEngine.executePost(authorization, url, data,
                contentType, charset, headers);
        mSyncHttpEngine.shutdown();
    }

    @Override
    protected String createAuthorizationHeader()
            throws UnsupportedEncodingException, SignatureException,
            TokenException {
        String nonce = nonceGen.generateNonce();

        // No user token exists yet, so only the consumer key, nonce, signature method, timestamp
        // and version are signed, in sorted key order.
        final String baseParameterStringSortedByKey = "oauth_consumer_key="
                + appTokenSecret.getToken() + "&oauth_nonce=" + nonce
                + "&oauth_signature_method=HMAC-SHA256&oauth_timestamp="
                + timestamp + "&oauth_version=1.0a";

        final String baseSignatureString = "POST&"
                + URLEncoder.encode(url, "UTF-8") + "&"
                + URLEncoder.encode(baseParameterStringSortedByKey, "UTF-8");

        // Null is passed for the token secret because no token exists at this step.
        String signature = signerGen.calculateSignature(baseSignatureString,
                appTokenSecret.getSecret(), null);

        String authorization = "OAuth " + "oauth_consumer_key=\""
                + appTokenSecret.getToken() + "\",oauth_nonce=\"" + nonce
                + "\",oauth_signature_method=\"HMAC-SHA256\",oauth_timestamp=\""
                + timestamp + "\",oauth_version=\"1.0a\",oauth_signature=\""
                + signature + "\"";
        return authorization;
    }

    /**
     * Call only after execute. A reply that lacks oauth_token and oauth_token_secret makes
     * OAuthUtils throw TokenException.
     */
    public TokenSecret getDeviceTokenSecret() throws TokenException {
        return OAuthUtils.parseRespone(response);
    }

}
