/*
 * Shared base for the signed HTTP requests. Public fields hold the target url, body, content type,
 * charset, timestamp, and the nonce, signer and device token helpers, which subclasses or their
 * factories fill in before use. Each subclass builds an OAuth Authorization header in
 * createAuthorizationHeader, sends it through the held SyncHttpEngine in execute, and leaves the
 * raw reply in response for getResponse.
 */
package com.melrato.vitadock.sync.oauthmethods;

import com.melrato.vitadock.models.TokenSecret;
import com.melrato.vitadock.sync.exceptions.TokenException;
import com.melrato.vitadock.sync.utils.NonceGenerator;
import com.melrato.vitadock.sync.utils.Signer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SignatureException;

import org.apache.http.HttpException;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthenticationException;

public abstract class AOauthMethod {
	public String url;
	public String contentType;
	public String data;
	public String charset;
	public long timestamp;

	public NonceGenerator nonceGen;
	public TokenSecret deviceTokenSecret;

    public Signer signerGen;

	public SyncHttpEngine mSyncHttpEngine;

	public AOauthMethod(SyncHttpEngine syncHttpEngine) {
		mSyncHttpEngine = syncHttpEngine;
	}

	/**
	 * Stays null until a subclass's execute stores the server reply.
	 */
	protected String response;
	public String getResponse() {
		return response;
	}

	protected abstract String createAuthorizationHeader()
			throws UnsupportedEncodingException, SignatureException,
			TokenException;

	public abstract void execute() throws ParseException,
	IOException, SignatureException, AuthenticationException,
	HttpException, TokenException;
}
