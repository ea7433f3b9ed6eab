/*
 * Stand-in for TSL's TriState.
 */
package com.uk.tsl.rfid.asciiprotocol.enumerations;

public enum TriState { YES, NO, NOT_SPECIFIED }
