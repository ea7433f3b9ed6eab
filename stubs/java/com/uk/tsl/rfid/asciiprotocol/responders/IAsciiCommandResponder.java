/*
 * Stand-in for TSL's responder interface: receives each line that the reader sends.
 */
package com.uk.tsl.rfid.asciiprotocol.responders;

public interface IAsciiCommandResponder {

    boolean processReceivedLine(String line);
}
