/*
 * Feeds SSDP text to the phone's multicast listener by sending plain UDP datagrams to its port on
 * the loopback address, then watches the helper's device list. The first test checks that an alive
 * notice becomes a node named and identified from the peer's info answer, and that a byebye
 * removes it. The second uses reflection on the listener's private thread and group fields to
 * check that stop still ends the thread when leaving the group throws, restoring the field
 * afterwards because the listener is a shared singleton. The third calls the message parser
 * directly.
 */
package com.obtazo.consolidator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.common.SSDPDeviceNode;
import com.obvatix.ssdp.message.ByeByeMessage;
import com.obvatix.ssdp.message.DiscoverMessage;
import com.obvatix.ssdp.message.DiscoverResponseMessage;
import com.obvatix.ssdp.message.helper.SSDPMessageHelper;
import com.obvatix.ssdp.network.impl.SSDPMulticastListener;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.peer.PcPeer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** SSDP lines as they reach the phone's listener: parsed, dispatched by type, kept in the device list. */
public class SSDPDeviceManagerHelperTest extends AppTestSupport {
    /**
     * Ends at "ssdp:" so that each use appends the notification subtype, such as alive or byebye,
     * followed by its own headers.
     */
    private static final String NOTIFY = "NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: upnp:rootdevice\r\nNTS: ssdp:";
    private final SSDPDeviceManagerHelper helper = SSDPDeviceManagerHelper.getInst();

    private static void send(String text) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            // text.length() is used as the byte count, which matches getBytes() only because these
            // messages are plain ASCII.
            s.send(new DatagramPacket(text.getBytes(), text.length(), InetAddress.getByName("127.0.0.1"), SSDPMulticastListener.PORT));
        }
    }

    @Test
    public void aPeerIsListedFromItsAliveByItsInfoAndDroppedAtItsByebye() throws Exception {
        // Its HTTP side only: the test sends its SSDP lines, under a DEVICEID other than its /info id.
        PcPeer peer = peer("info-id", false);
        String alive = NOTIFY + "alive\r\nLOCATION: " + peer.getBaseUrl() + "\r\nSERVER: Linux UPnP/1.1 cot/1.0\r\n";
        String ids = "USN: uuid:raw-id::upnp:rootdevice\r\nNAME: Office\r\nDEVICEID: raw-id\r\n\r\n";
        // A copy with a changed server token and ids renamed to tv-id is sent first; it must not
        // become a node, so the list settles at one entry.
        send(alive.replace("cot/", "dlna/") + ids.replace("raw-id", "tv-id"));
        send(alive + ids);
        waitFor(() -> helper.getListDeviceNodes().size() == 1);
        SSDPDeviceNode node = helper.getListDeviceNodes().get(0);
        // The name and id come from the peer's info answer, not from the NAME and DEVICEID
        // headers.
        assertEquals("Office PC", node.getName());
        assertEquals(peer.getPin(), node.getDeviceAuthCode());
        assertEquals("info-id", node.getDeviceId());
        // The node can be looked up both under the advertised DEVICEID and under the id from the
        // info answer.
        assertSame(node, helper.getSSDPDeviceNode("raw-id"));
        assertSame(node, helper.getSSDPDeviceNode("info-id"));
        assertNull(helper.getSSDPDeviceNode("tv-id"));

        // A byebye carrying the same USN and DEVICEID removes the node.
        send(NOTIFY + "byebye\r\n" + ids);
        waitFor(() -> helper.getListDeviceNodes().isEmpty());
    }

    @Test
    public void stopClosesTheListenerWhenLeavingTheGroupFails() throws Exception {
        SSDPMulticastListener listener = SSDPMulticastListener.getInst();
        waitFor(listener::isMulticaseListenerInitialized);
        Thread thread = ReflectionHelpers.getField(listener, "multicaseListenerThread");
        InetSocketAddress group = ReflectionHelpers.getField(listener, "ssdpMultiGroup");
        // A phone's group, which this open socket never joined (as after a failed join): leaving it throws.
        ReflectionHelpers.setField(listener, "ssdpMultiGroup", new InetSocketAddress("239.255.255.250", SSDPMulticastListener.PORT));
        try {
            listener.stop();
            thread.join(5000);
            // stop must clear the initialized flag and end the listener thread even though leaving
            // the group threw.
            assertFalse(listener.isMulticaseListenerInitialized());
            assertFalse(thread.isAlive());
        } finally {
            // Restored for later tests, since getInst returns the same listener to all of them.
            ReflectionHelpers.setField(listener, "ssdpMultiGroup", group);
        }
    }

    @Test
    public void messagesAreTypedByFirstLineThenNts() {
        assertTrue(SSDPMessageHelper.getSSDPMessage("M-SEARCH * HTTP/1.1\r\nST: upnp:rootdevice\r\n", "1.2.3.4") instanceof DiscoverMessage);
        // A "200 OK" answer is typed as a discovery response; the lower-case location header is
        // still read, and the remote address is the second argument.
        DiscoverResponseMessage answer = (DiscoverResponseMessage) SSDPMessageHelper.getSSDPMessage(
                "HTTP/1.1 200 OK\r\nNTS: ssdp:alive\r\nlocation: http://1.2.3.4:5/\r\nUSN: uuid:x\r\n", "1.2.3.4");
        assertEquals("http://1.2.3.4:5/", answer.getLocation());
        assertEquals("1.2.3.4", answer.getRemoteAddress());
        assertTrue(SSDPMessageHelper.getSSDPMessage(NOTIFY + "byebye\r\nUSN: uuid:x\r\n", "") instanceof ByeByeMessage);
        // An unknown NTS subtype and a blank message both give null.
        assertNull(SSDPMessageHelper.getSSDPMessage(NOTIFY + "other\r\n", ""));
        assertNull(SSDPMessageHelper.getSSDPMessage(" \r\n", ""));
    }
}
