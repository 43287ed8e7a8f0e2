package com.obvatix.ssdp.message;

/**
 * What a device announces of itself: the group's host and port, NT, LOCATION and USN.
 */
public class ServiceInfo {
	private final String host;
	private final int port;
	private final String nt;
	private final String location;
	private final String usn;

	public ServiceInfo(String host, int port, String nt, String location, String usn) {
		this.host = host;
		this.port = port;
		this.nt = nt;
		this.location = location;
		this.usn = usn;
	}

	public String getHost() { return host; }
	public int getPort() { return port; }
	public String getNt() { return nt; }
	public String getLocation() { return location; }
	public String getUsn() { return usn; }
}
