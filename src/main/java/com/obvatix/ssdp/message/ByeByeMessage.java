package com.obvatix.ssdp.message;

/**
 * NOTIFY with NTS ssdp:byebye; it carries no location or server.
 */
public class ByeByeMessage extends AbstractSSDPNotifyMessage {
	private String contentLength;

	public void setContentLength(String contentLength) { this.contentLength = contentLength; }
}
