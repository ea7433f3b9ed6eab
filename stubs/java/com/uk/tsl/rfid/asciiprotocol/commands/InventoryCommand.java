/*
 * Stand-in for TSL's InventoryCommand: the reader's inventory settings, such as output power.
 */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommand;

public class InventoryCommand extends AsciiCommand {

    private int outputPower;

    public void setOutputPower(int outputPower) {
        this.outputPower = outputPower;
    }
}
