package com.obvatix.ssdp.message;

/**
 * NOTIFY with NTS ssdp:alive.
 */
public class AliveMessage extends AbstractSSDPNotifyMessage {
}
