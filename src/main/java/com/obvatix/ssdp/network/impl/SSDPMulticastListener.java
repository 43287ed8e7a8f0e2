/*
 * Listens for SSDP traffic sent to the multicast group and hands every datagram it receives to a
 * callback. The singleton holds the group address, the socket and the joined interface, and the
 * listener thread and public methods share them. The thread opens the socket, joins the group on
 * the Wi-Fi interface, then blocks on receive in a loop. exit and the socket setup in run both
 * lock the thread object. So a stop either stops the socket from opening, or waits until it is
 * open and then leaves the group and closes it.
 */
package com.obvatix.ssdp.network.impl;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvatix.ssdp.handler.ISSDPResponseHandler;
import com.obtazo.commonandroid.Utility;
import com.obtazo.consolidator.MainApplication;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public class SSDPMulticastListener {
	
	public final static String MULTICAST_ADDRESS = System.getProperty("ssdp.address", "239.255.255.250");
	/**
	 * The ssdp.listener.port property falls back to ssdp.port, then to 1900.
	 */
	public final static int PORT = Integer.getInteger("ssdp.listener.port", Integer.getInteger("ssdp.port", 1900));
	
	private static Logger Log4j = Logger.getLogger(SSDPMulticastListener.class);
	
	private static SSDPMulticastListener s_inst = new SSDPMulticastListener();
	private MulticaseListenerThread multicaseListenerThread;
	
	private static String TAG = SSDPMulticastListener.class.getName();
	private ISSDPResponseHandler callbackHandler;
	private InetSocketAddress ssdpMultiGroup;
	private MulticastSocket ssdpUniSock = null;
	private NetworkInterface ssdpMultiIf;

	private SSDPMulticastListener() {
		try {
			// If resolving fails, the group stays null. initSocket then fails on it, and its
			// generic catch leaves the socket null.
			ssdpMultiGroup = new InetSocketAddress(InetAddress.getByName(MULTICAST_ADDRESS), PORT);	
		} catch (Exception e) {
		}
	}
	
	public static SSDPMulticastListener getInst() {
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
	
	/**
	 * @return 多播套接字是否已打开
	 */
	public boolean isMulticaseListenerInitialized() {
		// True only from a successful initSocket until exit. A failed setup leaves it false.
		if (ssdpUniSock != null) {
			return true;
		}
		
		return false;
	}
	
	public void start() {
		stop();
		// The thread captures the handler now, so a later setCallbackHandler applies only after
		// the next start.
		multicaseListenerThread = new MulticaseListenerThread(callbackHandler);
		multicaseListenerThread.start();
	}
	
	public void stop() {
		if (multicaseListenerThread != null && multicaseListenerThread.isAlive()) {
			multicaseListenerThread.exit();
			multicaseListenerThread.interrupt();
		}
	}

	/**
	 * 获得多播组所在网卡上与多播地址同类型（IPv4/IPv6）的IP地址
	 * @return 网卡IP地址，找不到时返回空字符串
	 */
	public String getLocalAddress() {
		// ssdpMultiIf is set while joining and is never cleared by exit, so after stop this still
		// reports the interface last joined.
		if (ssdpMultiGroup == null || ssdpMultiIf == null) {
			return "";
		}

		InetAddress ssdpAddress = ssdpMultiGroup.getAddress();
		Enumeration<InetAddress> localAddresses = ssdpMultiIf.getInetAddresses();
		while (localAddresses.hasMoreElements()) {
			InetAddress currentAddress = localAddresses.nextElement();

			if (ssdpAddress instanceof Inet6Address && currentAddress instanceof Inet6Address) {
				return currentAddress.getHostAddress();
			} else if (ssdpAddress instanceof Inet4Address && currentAddress instanceof Inet4Address) {
				return currentAddress.getHostAddress();
			}
		}

		return "";
	}

	private class MulticaseListenerThread extends Thread {
		
		private ISSDPResponseHandler callbackHandler;
		private boolean shouldExit;
		
		public MulticaseListenerThread(ISSDPResponseHandler callbackHandler) {
			this.callbackHandler = callbackHandler;
		}
		
		public synchronized void exit() {
			shouldExit = true;
			try {
				if (ssdpUniSock != null) {
					// The group is left before closing; the socket is closed even if leaving fails.
					// Nulling the shared socket marks the listener as not initialized.
					try {
						if (ssdpMultiGroup.getAddress().isMulticastAddress()) ssdpUniSock.leaveGroup(ssdpMultiGroup, ssdpMultiIf);
					} finally {
						ssdpUniSock.close();
						ssdpUniSock = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		
		@Override
		public void run() {
			// A thread told to exit before it opened its socket opens none.
			synchronized (this) { if (!shouldExit) initSocket(); }
			
			// Any receive error ends the listening loop
			while(!Thread.interrupted() && !shouldExit) {
				
				try {
					byte[] recvBuf = new byte[1024];
					DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
					
					// No receive timeout is set in this code, so receive blocks until a datagram
					// arrives or exit closes the socket. The resulting exception then ends the
					// loop.
					ssdpUniSock.receive(packet);
					if (callbackHandler != null) {
						callbackHandler.handle(packet);
					}
				} catch (SocketTimeoutException stex) {
					Log4j.debug(stex.getMessage());
					return;
				} catch (IOException ioex) {
					Log4j.debug(ioex.toString());
					return;
				} catch (Exception ex) {
					Log4j.debug(ex.getMessage());
					return;
				}
			}
		}
	}

	
	private void joinGroup() throws Exception {
		try {
			WifiManager wifiManager = (WifiManager) MainApplication.getInstance().getApplicationContext().
					getSystemService(MainApplication.getInstance().getApplicationContext().WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			// The Wi-Fi address chooses the network interface for the membership, so the group is
			// joined on Wi-Fi even when other interfaces exist.
			String localIp = Utility.intToIp(info.getIpAddress());
			InetAddress localAddress = InetAddress.getByName(localIp);
			// Membership is taken on the interface holding the Wi-Fi address. A failed join is
			// printed and thrown on, so initSocket closes the socket.
			ssdpMultiIf = NetworkInterface.getByInetAddress(localAddress);
			ssdpUniSock.joinGroup(ssdpMultiGroup,ssdpMultiIf);
			Log4j.debug(localIp + " joined group ");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	private void initSocket() {
		try {
			// Binds the SSDP port 1900 so that traffic sent to the group is received. Any failure
			// closes the socket and leaves it null.
			ssdpUniSock = new MulticastSocket(PORT);
			ssdpUniSock.setReuseAddress(true);
			// The group is joined only when the configured address is multicast. Otherwise the
			// socket just listens on PORT with no membership.
			if (ssdpMultiGroup.getAddress().isMulticastAddress()) joinGroup();
		}catch(IOException e) {
			Log4j.debug(e.getMessage());
			if (ssdpUniSock != null) ssdpUniSock.close();
			ssdpUniSock = null;
		} catch (Exception e) {
			Log4j.debug(e.getMessage());
			if (ssdpUniSock != null) ssdpUniSock.close();
			ssdpUniSock = null;
		}
	}
}
