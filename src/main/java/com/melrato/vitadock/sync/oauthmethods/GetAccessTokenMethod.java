/*
 * Exchanges an unauthorized request token plus a user verifier for an access token, the last step
 * of the OAuth 1.0a three-step flow. getConfiguredInstance fills the fields. execute signs the
 * request with createAuthorizationHeader, posts it through the instance's own SyncHttpEngine, and
 * then shuts that engine down. getAccessTokenSecret parses the reply that execute stored.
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

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public class GetAccessTokenMethod extends AOauthMethod {
    public String verifier;

    public TokenSecret unauthorizedKeys;

    public GetAccessTokenMethod() {
        super(new SyncHttpEngine());
    }

    public static GetAccessTokenMethod getConfiguredInstance(TokenSecret deviceTokenSecret, TokenSecret unauthorizedKeys, String verifier, String url) {
        GetAccessTokenMethod getAccessToken = new GetAccessTokenMethod();
        getAccessToken.url = url;
        getAccessToken.nonceGen = new NonceGenerator();
        // The timestamp is in milliseconds and is fixed at configuration time, so a later execute
        // reuses it. The nonce, by contrast, is generated fresh inside createAuthorizationHeader.
        getAccessToken.timestamp = System.currentTimeMillis();
        getAccessToken.signerGen = new Signer();
        getAccessToken.deviceTokenSecret = deviceTokenSecret;
        getAccessToken.unauthorizedKeys = unauthorizedKeys;
        getAccessToken.contentType = "application/x-www-form-urlencoded";
        getAccessToken.verifier = verifier;
        getAccessToken.charset = null;

        return getAccessToken;
    }

    public void execute() throws ParseException, IOException,
            SignatureException, AuthenticationException, HttpException,
            TokenException {

        final String authorization = createAuthorizationHeader();

        response = mSyncHttpEngine.executePost(authorization, url, data,
                contentType, charset);
        mSyncHttpEngine.shutdown();
    }

    protected String createAuthorizationHeader()
            throws UnsupportedEncodingException, SignatureException,
            TokenException {
        String nonce = nonceGen.generateNonce();

        // Parameters are concatenated in ascending key order, as the OAuth signature base string
        // requires. A new parameter must be inserted at its sorted position and also added to the
        // header below, or the signatures will not match.
        final String baseParameterStringSortedByKey = "oauth_consumer_key="
                + deviceTokenSecret.getToken() + "&oauth_nonce=" + nonce
                + "&oauth_signature_method=HMAC-SHA256&oauth_timestamp="
                + timestamp + "&oauth_token=" + unauthorizedKeys.getToken()
                + "&oauth_verifier=" + verifier + "&oauth_version=1.0a";

        // URLEncoder.encode percent-encodes the url and the whole parameter string, so each & and
        // = inside the parameters becomes %26 and %3D within the base string.
        final String baseSignatureString = "POST&"
                + URLEncoder.encode(url, "UTF-8") + "&"
                + URLEncoder.encode(baseParameterStringSortedByKey, "UTF-8");

        // The signing key combines the device token's secret with the unauthorized token's secret.
        String signature = signerGen.calculateSignature(baseSignatureString,
                deviceTokenSecret.getSecret(), unauthorizedKeys.getSecret());

        // The nonce, timestamp and token values used for signing must appear here unchanged,
        // because the receiver rebuilds the base string from them.
        String authorization = "OAuth " + "oauth_consumer_key=\""
                + deviceTokenSecret.getToken() + "\",oauth_nonce=\"" + nonce
                + "\",oauth_signature_method=\"HMAC-SHA256\",oauth_timestamp=\""
                + timestamp + "\",oauth_token=\"" + unauthorizedKeys.getToken()
                + "\",oauth_verifier=\"" + verifier
                + "\",oauth_version=\"1.0a\",oauth_signature=\"" + signature
                + "\"";
        return authorization;
    }

    /**
     * Valid only after execute. A null or malformed reply makes OAuthUtils throw TokenException.
     */
    public TokenSecret getAccessTokenSecret() throws TokenException {
        return OAuthUtils.parseRespone(response);
    }
}
