/*
 * Returns a random alphanumeric string whose length is ServerConstants.NONCE_LENGTH.
 */
package com.melrato.vitadock.sync.utils;

import com.melrato.vitadock.sync.ServerConstants;

public class NonceGenerator {

    public String generateNonce () {
        return RandomStringUtils.randomAlphanumeric(ServerConstants.NONCE_LENGTH);
    }
}
