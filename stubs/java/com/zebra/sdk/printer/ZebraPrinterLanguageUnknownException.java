/*
 * Stand-in for Zebra's ZebraPrinterLanguageUnknownException.
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
