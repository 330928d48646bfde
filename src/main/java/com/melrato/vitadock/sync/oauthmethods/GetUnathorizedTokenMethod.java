/*
 * Requests an unauthorized request token by posting a request signed with the device token and
 * secret. getConfiguredInstance creates the instance with its own SyncHttpEngine and sets every
 * field except data. execute builds the header, posts, and shuts the engine down.
 * getUnathorizedTokenSecret then parses the token pair from response. GetVerifierHelper and
 * GetAccessTokenMethod each take an unauthorized TokenSecret as input.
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

public class GetUnathorizedTokenMethod extends AOauthMethod {

    public GetUnathorizedTokenMethod() {
        super(new SyncHttpEngine());
    }

    /**
     * The timestamp is fixed here in milliseconds, while the nonce is generated anew on each
     * createAuthorizationHeader call.
     */
    public static GetUnathorizedTokenMethod getConfiguredInstance(TokenSecret deviceTokenSecret, String url) {
        GetUnathorizedTokenMethod getUnathorizedTokenMethod = new GetUnathorizedTokenMethod();
        getUnathorizedTokenMethod.url = url;
        getUnathorizedTokenMethod.nonceGen = new NonceGenerator();
        getUnathorizedTokenMethod.timestamp = System.currentTimeMillis();
        getUnathorizedTokenMethod.signerGen = new Signer();
        getUnathorizedTokenMethod.deviceTokenSecret = deviceTokenSecret;
        getUnathorizedTokenMethod.contentType = "application/x-www-form-urlencoded";
        getUnathorizedTokenMethod.charset = null;
        return getUnathorizedTokenMethod;
    }

    /**
     * Unlike the other token requests, this override is public, so callers can build the header
     * without sending anything.
     */
    @Override
    public String createAuthorizationHeader()
            throws UnsupportedEncodingException, SignatureException,
            TokenException {
        String nonce = nonceGen.generateNonce();

        // Uses the same sorted parameter set as the device token request, but keyed by the device
        // token instead of the application token. No oauth_token is sent yet.
        final String baseParameterStringSortedByKey = "oauth_consumer_key="
                + deviceTokenSecret.getToken() + "&oauth_nonce=" + nonce
                + "&oauth_signature_method=HMAC-SHA256&oauth_timestamp="
                + timestamp + "&oauth_version=1.0a";

        final String baseSignatureString = "POST&"
                + URLEncoder.encode(url, "UTF-8") + "&"
                + URLEncoder.encode(baseParameterStringSortedByKey, "UTF-8");

        // Null is passed as the token secret because this request has no token yet.
        String signature = signerGen.calculateSignature(baseSignatureString,
                deviceTokenSecret.getSecret(), null);

        String authorization = "OAuth " + "oauth_consumer_key=\""
                + deviceTokenSecret.getToken() + "\",oauth_nonce=\"" + nonce
                + "\",oauth_signature_method=\"HMAC-SHA256\",oauth_timestamp=\""
                + timestamp + "\",oauth_version=\"1.0a\",oauth_signature=\""
                + signature + "\"";
        return authorization;
    }

    /**
     * Meaningful only after execute has stored the reply. Before that, response is null and
     * TokenException is thrown.
     */
    public TokenSecret getUnathorizedTokenSecret() throws TokenException {
        return OAuthUtils.parseRespone(response);
    }

    @Override
    public void execute() throws ParseException, IOException,
            SignatureException, AuthenticationException, HttpException,
            TokenException {
        final String authorization = createAuthorizationHeader();

        response = mSyncHttpEngine.executePost(authorization, url, data,
                contentType, charset);
        mSyncHttpEngine.shutdown();
    }

}
