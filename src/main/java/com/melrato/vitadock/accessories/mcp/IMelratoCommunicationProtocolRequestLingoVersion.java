/*
 * Marker type for requests asking an accessory for its lingo's protocol version.
 */
package com.melrato.vitadock.accessories.mcp;

public interface IMelratoCommunicationProtocolRequestLingoVersion extends IMelratoCommunicationProtocolRequest {

}
