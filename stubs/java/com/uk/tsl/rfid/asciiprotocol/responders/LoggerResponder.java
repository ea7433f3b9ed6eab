/*
 * Stand-in for TSL's LoggerResponder: logs each line that the reader sends.
 */
package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

public class LoggerResponder implements IAsciiCommandResponder {

    @Override
    public boolean processReceivedLine(String line) {
        Log.d("TSL", line);
        return false;
    }
}
