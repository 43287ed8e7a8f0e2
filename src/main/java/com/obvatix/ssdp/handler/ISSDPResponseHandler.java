package com.obvatix.ssdp.handler;

import java.net.DatagramPacket;

/**
 * Receives each datagram that SSDPDeviceFinder or SSDPMulticastListener reads.
 */
public interface ISSDPResponseHandler {
	void handle(DatagramPacket packet);
}
