/*
 * Stand-in for TSL's base of the reader commands.
 */
package com.uk.tsl.rfid.asciiprotocol;

public abstract class AsciiCommand {
}
