/*
 * Receives either a failure or a response for a request sent earlier.
 */
package com.melrato.vitadock.accessories.llcp;

public interface ILowLevelResponseListener<T extends ILowLevelRequest> {

	void onResponseFailure(final Throwable aError, final T aRequest);

	void onResponseSuccess(final T aRequest, final ILowLevelResponse aResponse);
}
