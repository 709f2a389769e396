package com.syvitia.bzbee.app_sandbox.platform.utils;

import java.io.ByteArrayInputStream;

/**
 * The body of a message from the game, readable as a stream or whole.
 */
public class RawDataInputStream extends ByteArrayInputStream {

    private byte[] m_data;

    public RawDataInputStream(byte[] data) {
        super(data);
        m_data = data;
    }

    public byte[] getData() {
        return m_data;
    }
}
