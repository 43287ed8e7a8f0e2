/*
 * Stand-in for the SSDP side of the PC peer (the desktop program on a PC/Mac that the app finds on
 * the LAN). Used by PcPeer:
 *   new SsdpResponder(String deviceId, String name, String location)   location = the peer's base URL
 *   void start() throws IOException   binds ssdp.address:ssdp.port, answers each M-SEARCH, sends alive
 *   void stop()                       sends byebye and closes
 * On a LAN every host shares the group 239.255.255.250:1900; on this machine the address is unicast
 * (ssdp.address = 127.0.0.1), so one port can't serve both ends: this peer owns ssdp.port, where the
 * phone's SSDPDeviceFinder sends M-SEARCH, and answers with a unicast 200 OK to the sender; its
 * NOTIFY alive/byebye go to ssdp.address:ssdp.listener.port, which the phone's SSDPMulticastListener
 * binds. The lines carry what SSDPDeviceManagerHelper and SSDPDeviceNode read: USN with
 * upnp:rootdevice, SERVER with "cot/", LOCATION, NAME, DEVICEID.
 */
package standin.peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

public class SsdpResponder {
    private final String deviceId;
    private final String name;
    private final String location;
    private DatagramSocket socket;
    private SocketAddress listener;
    private String host;

    public SsdpResponder(String deviceId, String name, String location) {
        this.deviceId = deviceId;
        this.name = name;
        this.location = location;
    }

    public void start() throws IOException {
        String address = System.getProperty("ssdp.address", "127.0.0.1");
        int port = Integer.getInteger("ssdp.port", 1900);
        host = address + ":" + port;
        listener = new InetSocketAddress(address, Integer.getInteger("ssdp.listener.port", port));
        final DatagramSocket s = new DatagramSocket(new InetSocketAddress(address, port));
        socket = s;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    if (text.toUpperCase().startsWith("M-SEARCH")) {
                        send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nST: upnp:rootdevice\r\n"
                                + describe(), p.getSocketAddress());
                    }
                } catch (IOException e) {
                    // closed by stop
                }
            }
        }, "SsdpResponder");
        t.setDaemon(true);
        t.start();
        send(notify("ssdp:alive") + "CACHE-CONTROL: max-age=1800\r\n" + describe(), listener);
    }

    public void stop() {
        if (socket == null || socket.isClosed()) return;
        try {
            send(notify("ssdp:byebye") + "USN: uuid:" + deviceId + "::upnp:rootdevice\r\nDEVICEID: " + deviceId + "\r\n\r\n", listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket.close();
    }

    private String notify(String nts) {
        return "NOTIFY * HTTP/1.1\r\nHOST: " + host + "\r\nNT: upnp:rootdevice\r\nNTS: " + nts + "\r\n";
    }

    private String describe() {
        return "LOCATION: " + location + "\r\nSERVER: " + System.getProperty("os.name") + " UPnP/1.1 cot/1.0\r\n"
                + "USN: uuid:" + deviceId + "::upnp:rootdevice\r\nNAME: " + name + "\r\nDEVICEID: " + deviceId + "\r\n\r\n";
    }

    private void send(String text, SocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }
}
