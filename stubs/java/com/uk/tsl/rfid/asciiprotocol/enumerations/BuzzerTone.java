/*
 * Stand-in for TSL's BuzzerTone.
 */
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum BuzzerTone { LOW, MEDIUM, HIGH }
