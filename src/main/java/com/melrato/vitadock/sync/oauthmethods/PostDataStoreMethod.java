/*
 * Sends a signed POST with a request body, using an OAuth 1.0a Authorization header with
 * HMAC-SHA256 as the signature method. execute first builds the header from the inherited url,
 * data, timestamp and device token fields plus accessTokenSecret. It then passes the header, url,
 * data, content type and charset to the engine's executePost and keeps the reply in the inherited
 * response field. The caller must set accessTokenSecret and the inherited fields before calling
 * execute.
 */
package com.melrato.vitadock.sync.oauthmethods;

import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.exceptions.TokenException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SignatureException;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public class PostDataStoreMethod extends AOauthMethod {

    /**
     * Its token is sent as oauth_token and its secret is the second signing key; if it is still
     * null when execute runs, building the header throws NullPointerException.
     */
    public TokenSecret accessTokenSecret;


    public PostDataStoreMethod(SyncHttpEngine syncHttpEngine) {

        super(syncHttpEngine);
    }


    @Override
    protected String createAuthorizationHeader() throws UnsupportedEncodingException,
            SignatureException, TokenException {

        // One nonce is drawn per header because the same value must appear both in the signed
        // string and in the header sent.
        String nounce = nonceGen.generateNonce();

        // Oauth header, Basic String
        String baseParameterStringSortedByKey = "oauth_consumer_key=" +
                deviceTokenSecret.getToken() + "&oauth_nonce=" +
                nounce + "&oauth_signature_method=HMAC-SHA256" +
                "&oauth_timestamp=" + timestamp + "&oauth_token=" + accessTokenSecret.getToken() +
                "&oauth_version=1.0a";

        // The body parameters are appended as given after oauth_version, so they are covered by
        // the signature but never sent in the header.
        if (data != null) {

            baseParameterStringSortedByKey = baseParameterStringSortedByKey + "&" + data;
        }

        // Oauth signature base string
        String baseSignatureString = "POST&" + URLEncoder.encode(url, "UTF-8") + "&" +
                URLEncoder.encode(baseParameterStringSortedByKey, "UTF-8");

        // The signer gets both the device secret and the access secret along with the base string
        // "POST&" + encoded url + "&" + encoded parameter string.
        String signature = signerGen.calculateSignature(baseSignatureString,
                deviceTokenSecret.getSecret(), accessTokenSecret.getSecret());

        // final Oauth header
        String authorization =
                "OAuth oauth_consumer_key=\"" + deviceTokenSecret.getToken() + "\"," +
                        "oauth_nonce=\"" + nounce + "\"," +
                        "oauth_signature_method=\"HMAC-SHA256\"," +
                        "oauth_timestamp=\"" + timestamp + "\"," +
                        "oauth_token=\"" + accessTokenSecret.getToken() + "\"," +
                        "oauth_version=\"1.0a\"," +
                        "oauth_signature=\"" + signature + "\"";

        return authorization;
    }


    @Override
    public void execute() throws ParseException, IOException, SignatureException, AuthenticationException,
            HttpException, TokenException {

        // The header is rebuilt on every execute, so each call gets a fresh nonce while reusing
        // the inherited timestamp.
        String authorization = createAuthorizationHeader();

        // The reply is stored rather than returned; callers read it from the inherited response
        // field.
        response = mSyncHttpEngine.executePost(authorization, url, data, contentType, charset);
    }

}
