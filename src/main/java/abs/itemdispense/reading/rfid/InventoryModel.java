package abs.itemdispense.reading.rfid;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

/**
 * Turns the reader's tag ("EP: ...") and barcode ("BC: ...") lines into MESSAGE_READ messages
 * whose text is "EPC: code" or "BC: code", while enabled; holds the inventory settings.
 */
public class InventoryModel implements IAsciiCommandResponder {

    /**
     * Handlers tell read messages apart by this what code.
     */
    public static final int MESSAGE_READ = 2;

    private final InventoryCommand command = new InventoryCommand();
    private AsciiCommander commander;
    private ReadingHandler<?> handler;
    private boolean enabled;

    public void setCommander(AsciiCommander commander) {
        this.commander = commander;
        // The model registers itself, so every line this commander receives passes through
        // processReceivedLine.
        commander.addResponder(this);
    }

    public void setHandler(ReadingHandler<?> handler) {
        this.handler = handler;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InventoryCommand getCommand() {
        return command;
    }

    /**
     * Sends the inventory settings to the reader when it is connected.
     */
    public void updateConfiguration() {
        // With no connected reader, the settings stay only in the command until a later call sends
        // them.
        if (commander != null && commander.isConnected()) {
            commander.executeCommand(command);
        }
    }

    @Override
    public boolean processReceivedLine(String line) {
        // A false return means the line was not taken here.
        if (!enabled || handler == null || line == null) {
            return false;
        }
        // For example "EP: 3000AB" becomes "EPC: 3000AB", "BC: 12345" passes unchanged, and any
        // other line gives null.
        String read = line.startsWith("EP:") ? "EPC:" + line.substring(3) : line.startsWith("BC:") ? line : null;
        if (read != null) {
            handler.sendMessage(handler.obtainMessage(MESSAGE_READ, read));
        }
        // This is true only for a line that was turned into a message.
        return read != null;
    }
}
