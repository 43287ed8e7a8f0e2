/*
 * Turns raw SSDP datagram text into a typed message object, and builds outgoing notify and search
 * messages. getSSDPMessage reads the lines once. It stores known header values in locals and every
 * other line in an attribute list. It then picks the message type from the start line or, failing
 * that, from the NTS value, and copies the stored values onto the new object. Parsing returns null
 * for blank input and for text it cannot classify. The create methods fill fields from a
 * ServiceInfo and send nothing.
 */
package com.obvatix.ssdp.message.helper;

import com.obvatix.ssdp.message.AbstractSSDPNotifyMessage;
import com.obvatix.ssdp.message.AliveMessage;
import com.obvatix.ssdp.message.ByeByeMessage;
import com.obvatix.ssdp.message.DiscoverMessage;
import com.obvatix.ssdp.message.DiscoverResponseMessage;
import com.obvatix.ssdp.message.ISSDPMessage;
import com.obvatix.ssdp.message.ServiceInfo;
import com.obvatix.ssdp.message.UpdateMessage;
import com.obvatix.ssdp.network.impl.SSDPDeviceFinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class to create or convert other sub-class into ISSDPMessage instance.
 * 
 */
public class SSDPMessageHelper {
	
	private static Logger Log4j = Logger.getLogger(SSDPMessageHelper.class);

	public static ISSDPMessage getSSDPMessage(String message, String remoteAddress) {
		
		if (message == null || message.trim().length() == 0) {
			return null;
		}
		
		// Splitting on "\n" leaves a trailing "\r" on CRLF lines. The trim on each header value
		// and on the start line removes it.
		String[] lines = message.split("\n");
		List<String> attributesList = new ArrayList<String>();
		
		String firstLine = null;
		String host = null;
		String port = null;
		String mx = null;
		String st = null;
		String nts = null;
		String cacheControl = null;
		String date = null;
		String location = null;
		String server = null;
		String ext = null;
		String usn = null;
		String nt = null;
	    String contentLength = null;

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (i == 0) {
				firstLine = line.trim();
			} else if (line.toUpperCase().startsWith("CACHE-CONTROL:")) {
				cacheControl = line.substring("CACHE-CONTROL:".length()).trim();
			} else if (line.toUpperCase().startsWith("DATE:")){
				date = line.substring("DATE:".length()).trim();
			} else if (line.toUpperCase().startsWith("LOCATION:")) {
				location = line.substring("LOCATION:".length()).trim();
			} else if (line.toUpperCase().startsWith("SERVER:")) {
				server = line.substring("SERVER:".length()).trim();
			} else if (line.toUpperCase().startsWith("ST:")) {
				st = line.substring("ST:".length()).trim();
			} else if (line.toUpperCase().startsWith("EXT:")) {
				ext = line.substring("EXT:".length()).trim();
			} else if (line.toUpperCase().startsWith("USN:")) {
				usn = line.substring("USN:".length()).trim();
			} else if (line.toUpperCase().startsWith("CONTENT-LENGTH:")) {
				contentLength = line.substring("CONTENT-LENGTH:".length()).trim();
			} else if (line.toUpperCase().startsWith("HOST:")) {
				host = line.substring("HOST:".length()).trim();
				
				int index = host.indexOf(":");
				if (index > 0) {
					port = host.substring(index + 1);
					host = host.substring(0, index);
				} else {
					port = Integer.toString(SSDPDeviceFinder.PORT);
				}
				
				
			} else if (line.toUpperCase().startsWith("NT:")) {
				nt = line.substring("NT:".length()).trim();
			} else if (line.toUpperCase().startsWith("NTS:")){
			    nts = line.substring("NTS:".length()).trim();
			} else if (line.toUpperCase().startsWith("MX:")) {
				mx = line.substring("MX:".length()).trim();	
			} else if (line.toUpperCase().startsWith("MAN:")) {
				String man = line.substring("MAN:".length()).trim();
			} else {
				attributesList.add(line);
			}
		}
		
		// The tests run in this order. A start line beginning with M-SEARCH wins first, then an
		// exact "HTTP/1.1 200 OK" (any case), and only then is NTS checked, so a 200 response that
		// carries NTS still becomes a discover response.
		if (firstLine != null && firstLine.toUpperCase().startsWith("M-SEARCH")) {
			DiscoverMessage discoverMessage = new DiscoverMessage();
			discoverMessage.setMessage(message);
			discoverMessage.setHost(host);
			discoverMessage.setPort(port);
			discoverMessage.setMx(mx);
			discoverMessage.setSt(st);
			discoverMessage.setAttributes(attributesList);
			discoverMessage.setRemoteAddress(remoteAddress);
			
			return discoverMessage;
		} else if (firstLine != null && firstLine.equalsIgnoreCase("HTTP/1.1 200 OK")) {
			DiscoverResponseMessage discoverResponseMessage = new DiscoverResponseMessage();
			discoverResponseMessage.setMessage(message);
			discoverResponseMessage.setCacheControl(cacheControl);
			discoverResponseMessage.setDate(date);
			discoverResponseMessage.setLocation(location);
			discoverResponseMessage.setServer(server);
			discoverResponseMessage.setSt(st);
			discoverResponseMessage.setExt(ext);
			discoverResponseMessage.setUsn(usn);
			discoverResponseMessage.setContentLength(contentLength);
			discoverResponseMessage.setAttributes(attributesList);
			discoverResponseMessage.setRemoteAddress(remoteAddress);
			
			return discoverResponseMessage;
		} else if (nts != null && nts.trim().length() > 0) {
			// NTS must equal one of three values exactly, case included. Any other non-empty value
			// logs the raw text and returns null.
			AbstractSSDPNotifyMessage abstractSSDPNotifyMessage = null;
			if ("ssdp:alive".equals(nts)) {
				abstractSSDPNotifyMessage = new AliveMessage();
				abstractSSDPNotifyMessage.setCacheControl(cacheControl);
				abstractSSDPNotifyMessage.setLocation(location);
				abstractSSDPNotifyMessage.setServer(server);
				abstractSSDPNotifyMessage.setRemoteAddress(remoteAddress);
			} else if ("ssdp:update".equals(nts)) {
				abstractSSDPNotifyMessage = new UpdateMessage();
				abstractSSDPNotifyMessage.setCacheControl(cacheControl);
				abstractSSDPNotifyMessage.setLocation(location);
				abstractSSDPNotifyMessage.setServer(server);
				abstractSSDPNotifyMessage.setRemoteAddress(remoteAddress);
			} else if ("ssdp:byebye".equals(nts)) {
				// Besides the shared fields below, a byebye gets only the content length; cache
				// control, location and server are not copied onto it.
				abstractSSDPNotifyMessage =  new ByeByeMessage();
				((ByeByeMessage) abstractSSDPNotifyMessage).setContentLength(contentLength);
				abstractSSDPNotifyMessage.setRemoteAddress(remoteAddress);
			} else {
				Log4j.debug("SSDPNotifyMessage not reconized : \n" + message);
				return null;
			}
			
			// These fields are set after the branch for all three notify kinds. The trimmed start
			// line is kept as the notify text, and the untouched raw text is kept as the message.
			abstractSSDPNotifyMessage.setMessage(message);
			abstractSSDPNotifyMessage.setNotify(firstLine);
	        abstractSSDPNotifyMessage.setHost(host);
	        abstractSSDPNotifyMessage.setPort(port);
	        abstractSSDPNotifyMessage.setNt(nt);
	        abstractSSDPNotifyMessage.setNts(nts);
	        abstractSSDPNotifyMessage.setUsn(usn);
	        abstractSSDPNotifyMessage.setAttributes(attributesList);
	        
	        return abstractSSDPNotifyMessage;
		} else {
			// Reached when the start line is neither a search nor a 200 response and NTS is
			// missing or blank; the method then returns null.
			Log4j.debug("Message not recognized : \n" + message);
		}
		
		return null;
	}

	public static AliveMessage createSSDPAliveMessage(ServiceInfo deviceInfo) {
		AliveMessage aliveMessage = new AliveMessage();
		aliveMessage.setNotify("NOTIFY * HTTP/1.1");
		aliveMessage.setHost(deviceInfo.getHost() + ":" + deviceInfo.getPort());
		aliveMessage.setNts("ssdp:alive");
		aliveMessage.setNt(deviceInfo.getNt());
		aliveMessage.setLocation(deviceInfo.getLocation());
		aliveMessage.setUsn(deviceInfo.getUsn().toString());
		
		return aliveMessage;
	}
	
	/**
	 * Fills the same fields as the alive builder except location. getUsn() must not be null.
	 */
	public static UpdateMessage createSSDPUpdateMessage(ServiceInfo deviceInfo) {
		UpdateMessage updateMessage = new UpdateMessage();
		updateMessage.setNotify("NOTIFY * HTTP/1.1");
		updateMessage.setHost(deviceInfo.getHost()+ ":" + deviceInfo.getPort());
		updateMessage.setNts("ssdp:update");
		updateMessage.setNt(deviceInfo.getNt());
		updateMessage.setUsn(deviceInfo.getUsn().toString());
		
		return updateMessage;
	}
	
	/**
	 * Fills the same fields as the update builder: no location or content length. getUsn() must
	 * not be null.
	 */
	public static ByeByeMessage createSSDPByeByeMessage(ServiceInfo deviceInfo) {
		ByeByeMessage byeByeMessage = new ByeByeMessage();
		byeByeMessage.setNotify("NOTIFY * HTTP/1.1");
		byeByeMessage.setHost(deviceInfo.getHost() + ":" + deviceInfo.getPort());
		byeByeMessage.setNts("ssdp:byebye");
		byeByeMessage.setNt(deviceInfo.getNt());
		byeByeMessage.setUsn(deviceInfo.getUsn().toString());
		
		return byeByeMessage;
	}
	
	/**
	 * All arguments pass straight to the DiscoverMessage constructor; nothing is checked here.
	 */
	public static DiscoverMessage createSSDPDiscoverMessage(String host, int port, int ttl, String device, List<String> attributes) {
		
		return new DiscoverMessage(host, port, ttl, device, attributes);
	}
}
