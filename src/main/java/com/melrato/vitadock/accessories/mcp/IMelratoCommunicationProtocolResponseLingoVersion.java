/*
 * Response to a lingo version request, giving the protocol version as text, as three byte parts
 * and as one combined int.
 */
package com.melrato.vitadock.accessories.mcp;

public interface IMelratoCommunicationProtocolResponseLingoVersion extends IMelratoCommunicationProtocolResponse {
    String getProtocolVersionString();

    byte getMajorProtocolVersion();

    byte getMiddleProtocolVersion();

    byte getMinorProtocolVersion();

    int getCombinedProtocolVersion();
}
