/*
 * Stand-in for Zebra's Connection (Link-OS SDK, not served by a registry; the printer is a device).
 */
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
