package abs.itemdispense.db;

/**
 * A paired Bluetooth device as the settings spinners list it; the name is what they show.
 */
public class BlueToothDevice {

    private final String name;
    private final String address;

    public BlueToothDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The spinners show this text, so it must stay the plain name. The address is read back with
     * getAddress.
     */
    @Override
    public String toString() {
        return name;
    }
}
