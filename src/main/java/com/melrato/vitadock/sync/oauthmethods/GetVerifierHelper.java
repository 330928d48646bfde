/*
 * Handles the browser part of OAuth authorization. getRequestUrl appends the unauthorized token to
 * a base url. The static helpers read the redirect Uri, rejecting any scheme other than vitadock
 * with VerifierFailedException, then either extract oauth_verifier or check for a deny parameter.
 */
package com.melrato.vitadock.sync.oauthmethods;

import android.net.Uri;

import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.exceptions.VerifierFailedException;

public class GetVerifierHelper {
    public String url;
    public TokenSecret unauthorizedToken;

    public String getRequestUrl() throws TokenException {
        // The token is appended as is, without encoding, so url must already end with whatever
        // should precede it.
        return url + unauthorizedToken.getToken();
    }

    public static String getVerifierFromCallbackUrl(Uri uri)
            throws VerifierFailedException {
        if (!verify(uri)) {
            throw new VerifierFailedException();
        }
        return uri.getQueryParameter("oauth_verifier");
    }

    public static boolean isDenyByUser(Uri uri) throws VerifierFailedException {
        if (!verify(uri)) {
            throw new VerifierFailedException();
        }
        // A deny parameter that is present counts as refusal whatever its value; only its absence
        // yields false.
        return uri.getQueryParameter("deny") != null;
    }

    private static boolean verify(Uri uri) {
        return uri.getScheme().equals("vitadock");
    }
}
