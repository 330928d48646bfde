/*
 * A request that belongs to a session, which can be read and replaced.
 */
package com.melrato.vitadock.accessories.llcp;

public interface ILowLevelSessionBasedRequest extends ILowLevelRequest {

    LowLevelSession getSession();

    void setSession(final LowLevelSession aSession);
}
