/*
 * Stand-in for the device's multimedia messaging: the same loopback as sms, for "mms://"
 * addresses (an application ID in place of the port).
 */
package org.microemu.cldc.mms;

public class Connection extends org.microemu.cldc.sms.Connection {
}
