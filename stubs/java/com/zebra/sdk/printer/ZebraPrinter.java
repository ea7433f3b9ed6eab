/*
 * Stand-in for Zebra's ZebraPrinter.
 */
package com.zebra.sdk.printer;

public interface ZebraPrinter {

    PrinterStatus getCurrentStatus();
}
