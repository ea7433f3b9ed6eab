/*
 * Stand-in for TSL's AlertDuration.
 */
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum AlertDuration { SHORT, MEDIUM, LONG }
