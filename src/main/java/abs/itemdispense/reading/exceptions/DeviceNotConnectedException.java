package abs.itemdispense.reading.exceptions;

/**
 * The RFID reader could not be connected.
 */
public class DeviceNotConnectedException extends Exception {
}
