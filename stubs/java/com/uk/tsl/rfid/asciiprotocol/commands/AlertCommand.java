/*
 * Stand-in for TSL's AlertCommand: the buzzer and vibrator settings of one alert.
 */
package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

public class AlertCommand extends AsciiCommand {

    private AlertDuration duration;
    private TriState enableVibrator = TriState.NOT_SPECIFIED;
    private TriState enableBuzzer = TriState.NOT_SPECIFIED;
    private BuzzerTone tone;

    public void setDuration(AlertDuration duration) {
        this.duration = duration;
    }

    public void setEnableVibrator(TriState enableVibrator) {
        this.enableVibrator = enableVibrator;
    }

    public void setEnableBuzzer(TriState enableBuzzer) {
        this.enableBuzzer = enableBuzzer;
    }

    public void setTone(BuzzerTone tone) {
        this.tone = tone;
    }
}
