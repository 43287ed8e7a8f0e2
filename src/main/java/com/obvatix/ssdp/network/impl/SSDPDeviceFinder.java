/*
 * Searches the local network for UPnP root devices. It sends an SSDP M-SEARCH from a unicast
 * socket and hands each reply datagram to a callback. The singleton holds the multicast
 * destination and the current receiver thread. start replaces any running thread with a new one,
 * which binds to the Wi-Fi address on a port the system chooses. The thread then loops: send the
 * search, wait up to MSG_TIMEOUT for one reply, pass it on, sleep five seconds. stop signals the
 * thread and returns without waiting for it to end.
 */
package com.obvatix.ssdp.network.impl;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvatix.ssdp.handler.ISSDPResponseHandler;
import com.obtazo.commonandroid.Utility;
import com.obtazo.consolidator.MainApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class SSDPDeviceFinder {
	public static final int MAX_REPLY_TIME = 15;
	public static final int RECV_MESSAGE_BUFSIZE = 1024;
	/**
	 * Address and port can be overridden with the system properties ssdp.address and ssdp.port,
	 * which are read once when the class loads.
	 */
	public static final String MULTICAST_ADDRESS = System.getProperty("ssdp.address", "239.255.255.250");
	public static final int PORT = Integer.getInteger("ssdp.port", 1900);
	/**
	 * Receive timeout in milliseconds, applied to the socket before each send.
	 */
	public static final int MSG_TIMEOUT = 16000;
	
	private static Logger Log4j = Logger.getLogger(SSDPDeviceFinder.class);
	
	private ISSDPResponseHandler callbackHandler;
	
	private SocketAddress mMulticastGroup;
	private PacketReceiverThread packetReceiverThread;
	/**
	 * Created eagerly; the private constructor leaves getInst as the only way to get an instance.
	 */
	private static SSDPDeviceFinder s_inst = new SSDPDeviceFinder();
	private Object mLock;
	
	private SSDPDeviceFinder() {
		mLock = new Object();
		mMulticastGroup = new InetSocketAddress(MULTICAST_ADDRESS, PORT);	
	}
	
	public static SSDPDeviceFinder getInst() {
		return s_inst;
	}
	
	/**
	 * 设置SSDP查询回调处理器，该处理器会获得局域网内所有多播的DiscoverResponseMessage
	 * @param callbackHandler
	 * 				回调处理器
	 */
	public void setCallbackHandler(ISSDPResponseHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}
	
	public void start() {
		stop();
		// The handler is copied into the new thread, so a handler set after start takes effect
		// only at the next start.
		packetReceiverThread = new PacketReceiverThread(callbackHandler);
		packetReceiverThread.start();
	}
	
	public void stop() {
		// A thread that has finished or never started is left alone; the field keeps pointing at
		// it until the next start.
		if (packetReceiverThread != null && packetReceiverThread.isAlive()) {
			packetReceiverThread.exit();
			packetReceiverThread.interrupt();
		}
	}
	
	private class PacketReceiverThread extends Thread {
		
		private InetSocketAddress inetSocketAddress;
		private DatagramSocket ssdpUniSock = null;
		private final static String NEWLINE = "\r\n";
		private boolean shouldExit;
		private ISSDPResponseHandler callbackHandler;
		
		public PacketReceiverThread(ISSDPResponseHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
			initSocketAddress();
			try {
				// Port 0 lets the system pick a free port, and replies come back to it. If binding
				// fails, the socket stays null and the loop stops at its first check.
				ssdpUniSock = new DatagramSocket(inetSocketAddress);
				ssdpUniSock.setReuseAddress(false);
			} catch (SocketException e) {
				Log4j.debug(e.getMessage());
			}
		}
		
		/**
		 * Closing the socket unblocks a pending receive, and interrupt in stop cuts the 5 s sleep
		 * short. shouldExit is what ends the loop, because catching InterruptedException clears
		 * the interrupt flag. run calls it too, so the socket is closed however the loop ends.
		 */
		public void exit() {
			shouldExit = true;
			
			if (ssdpUniSock != null) {
				ssdpUniSock.close();
			}
		}
		
		@Override
		public void run() {
			sendMSearch();
			exit();
		}
		
		/**
		 * Repeatedly sends an M-SEARCH request and waits for one response,
		 * pausing between rounds, until the thread is stopped.
		 */
		private void sendMSearch() {
			while (!Thread.interrupted() && !shouldExit) {
				if (ssdpUniSock == null) {
					break;
				}
				
				// Build and send the search packet
				final String MSearchString = buildSSDPSearchString();
				
				Log4j.debug(MSearchString);
				try {
					// The packet goes to mMulticastGroup; the Host line inside the text is fixed
					// and does not set the destination.
					DatagramPacket MSearchPacket = new DatagramPacket(MSearchString.getBytes(), MSearchString.length(), mMulticastGroup);
					
					ssdpUniSock.setSoTimeout(MSG_TIMEOUT);
					ssdpUniSock.send(MSearchPacket);
				} catch (SocketException e1) {
					Log4j.debug(e1.getMessage());
					// A send failure ends the loop; run then calls exit, which closes the socket.
					break;
				} catch (IOException e1) {
					Log4j.debug(e1.getMessage());
					break;
				}
				
				try {
					byte[] recvBuf = new byte[RECV_MESSAGE_BUFSIZE];
					DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
					
					// Only one datagram is read per round, so each round hands on at most one
					// reply. A datagram longer than 1024 bytes is cut to the buffer size.
					ssdpUniSock.receive(packet);
					
					if (callbackHandler != null) {
						callbackHandler.handle(packet);
					}
				} catch (SocketTimeoutException stex) {
					// A timeout does not end the loop; the round goes on to the sleep and then
					// sends again.
					Log4j.debug(stex.getMessage());
				} catch (IOException ioex) {
					Log4j.debug(ioex.getMessage());
				} catch (Exception ex) {
					Log4j.debug(ex.getMessage());
				} finally {
					try {
						// The pause follows every round, whether it succeeded or not. The
						// interrupt from stop ends it early.
						sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		public String getLocalAddress() {
			// Throws a NullPointerException if the socket could not be opened, because ssdpUniSock
			// is then null.
			return ssdpUniSock.getLocalAddress().getHostAddress();
		}
		
		private String buildSSDPSearchString() {
			StringBuilder searchString = new StringBuilder();
			// The empty line after ST ends the request headers. MX 3 asks devices to spread their
			// replies over up to 3 seconds.
			searchString.append("M-SEARCH" + " * " + "HTTP/1.1");
			searchString.append(NEWLINE);
			searchString.append("Host: 239.255.255.250:1900");
			searchString.append(NEWLINE);
			searchString.append("Man:\"ssdp:discover\"");
			searchString.append(NEWLINE);
			searchString.append("MX: 3");
			searchString.append(NEWLINE);
			searchString.append("ST: upnp:rootdevice");
			searchString.append(NEWLINE);
			searchString.append(NEWLINE);
			
			return searchString.toString();
		}
		
		private void initSocketAddress() {
	        WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext().
	                getSystemService(MainApplication.getInstance().getApplicationContext().WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			// The Wi-Fi IP from WifiInfo is turned into a host string by Utility.intToIp and bound
			// with port 0.
			String localAddress = Utility.intToIp(info.getIpAddress());

			this.inetSocketAddress = new InetSocketAddress(localAddress, 0);
		}
	}
}
