/*
 * Stand-in for Zebra's PrinterStatus: the stand-in printer is always ready.
 */
package com.zebra.sdk.printer;

public class PrinterStatus {

    public boolean isReadyToPrint = true;
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
