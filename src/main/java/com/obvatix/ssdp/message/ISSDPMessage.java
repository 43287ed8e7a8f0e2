package com.obvatix.ssdp.message;

/**
 * An SSDP message as SSDPMessageHelper parses it. Getters return null for a header the message
 * type does not carry.
 */
public interface ISSDPMessage {
	/**
	 * @return the whole datagram text
	 */
	String getMessage();

	String getUsn();

	String getSt();

	String getServer();

	String getLocation();

	/**
	 * @return the sender's IP address
	 */
	String getRemoteAddress();
}
