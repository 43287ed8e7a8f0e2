package com.obvatix.ssdp.message;

/**
 * NOTIFY with NTS ssdp:update.
 */
public class UpdateMessage extends AbstractSSDPNotifyMessage {
}
