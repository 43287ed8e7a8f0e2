package com.obvatix.ssdp;

import com.obvatix.ssdp.handler.ISSDPMessageHandler;
import com.obvatix.ssdp.handler.ISSDPResponseHandler;
import com.obvatix.ssdp.message.AliveMessage;
import com.obvatix.ssdp.message.ByeByeMessage;
import com.obvatix.ssdp.message.DiscoverMessage;
import com.obvatix.ssdp.message.DiscoverResponseMessage;
import com.obvatix.ssdp.message.ISSDPMessage;
import com.obvatix.ssdp.message.UpdateMessage;
import com.obvatix.ssdp.message.helper.SSDPMessageHelper;
import com.obvatix.ssdp.network.impl.SSDPDeviceFinder;
import com.obvatix.ssdp.network.impl.SSDPMulticastListener;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Runs the search (SSDPDeviceFinder) and the listener (SSDPMulticastListener) and hands each
 * message they receive to every message handler by its type. Both are process-wide, so the last
 * controller started gets their messages.
 */
public class SSDPControler {
	private static Logger Log4j = Logger.getLogger(SSDPControler.class);

	private final List<ISSDPMessageHandler> messageHandlers = new CopyOnWriteArrayList<ISSDPMessageHandler>();
	/**
	 * Kept for the callers; none enables it, and this phone announces nothing of itself.
	 */
	private boolean periodicSenderEnabled;

	/**
	 * A handler's exception is logged and the next handler still runs, so it never ends the
	 * receiving thread.
	 */
	private final ISSDPResponseHandler responseHandler = new ISSDPResponseHandler() {
		@Override
		public void handle(DatagramPacket packet) {
			String remoteAddr = packet.getAddress().getHostAddress();
			ISSDPMessage message = SSDPMessageHelper.getSSDPMessage(
					new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8), remoteAddr);
			for (ISSDPMessageHandler handler : messageHandlers) {
				try {
					if (message instanceof AliveMessage) {
						handler.processSSDPAliveMessage((AliveMessage) message);
					} else if (message instanceof UpdateMessage) {
						handler.processSSDPUpdateMessage((UpdateMessage) message);
					} else if (message instanceof ByeByeMessage) {
						handler.processSSDPByeByeMessage((ByeByeMessage) message);
					} else if (message instanceof DiscoverResponseMessage) {
						handler.processSSDPDiscoverResponseMessage((DiscoverResponseMessage) message);
					} else if (message instanceof DiscoverMessage) {
						handler.processSSDPDiscoverMessage(remoteAddr, packet.getPort(), (DiscoverMessage) message);
					}
				} catch (Exception e) {
					Log4j.debug(e.getMessage());
				}
			}
		}
	};

	public void setPeriodicSenderEnabled(boolean enabled) {
		periodicSenderEnabled = enabled;
	}

	public void addMessageHandler(ISSDPMessageHandler handler) {
		messageHandlers.add(handler);
	}

	public void start() {
		SSDPDeviceFinder.getInst().setCallbackHandler(responseHandler);
		SSDPDeviceFinder.getInst().start();
		SSDPMulticastListener.getInst().setCallbackHandler(responseHandler);
		SSDPMulticastListener.getInst().start();
	}

	public void stop() {
		SSDPDeviceFinder.getInst().stop();
		SSDPMulticastListener.getInst().stop();
	}
}
