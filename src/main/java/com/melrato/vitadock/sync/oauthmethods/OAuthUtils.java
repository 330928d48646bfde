/*
 * Parses a form-encoded token reply into a TokenSecret. It throws TokenException when the reply is
 * null, lacks the token keys, or yields an empty token or secret.
 */
package com.melrato.vitadock.sync.oauthmethods;

import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.exceptions.TokenException;

public class OAuthUtils {
    public static TokenSecret parseRespone(String response)
            throws TokenException {
        if (!verifyResponse(response)) {
            throw new TokenException();
        }

        // Assumes the token comes first and the secret second. For
        // oauth_token=abc&oauth_token_secret=xyz this gives abc and xyz, while a reply in the
        // other order would swap them.
        String oauthToken = response.split("&")[0].split("=")[1];
        String oauthSecret = response.split("&")[1].split("=")[1];

        if (!verifyTokenSecret(oauthToken, oauthSecret)) {
            throw new TokenException();
        }
        return TokenSecret.createFromExplicitValues(oauthToken, oauthSecret);
    }

    /**
     * Because oauth_token_secret contains oauth_token, the second contains check implies the
     * first.
     */
    public static boolean verifyResponse(String response) {
        return (response != null && response.contains("oauth_token") && response
                .contains("oauth_token_secret"));
    }

    public static boolean verifyTokenSecret(String oauthTokenk,
                                            String oauthSecret) {
        return (oauthTokenk != null && oauthTokenk.length() > 0
                && oauthSecret != null && oauthSecret.length() > 0);
    }
}
