package com.syvitia.bzbee.app_sandbox.platform.network;

import com.google.protobuf.MessageLite;

/**
 * A protocol message for the game: its numeric id and its serialized protobuf body.
 */
public class ProtocolMsg {

    private int m_msgId;
    private byte[] m_data;

    public ProtocolMsg(int msgId, MessageLite message) {
        m_msgId = msgId;
        m_data = message.toByteArray();
    }

    public int getMsgId() {
        return m_msgId;
    }

    public byte[] getData() {
        return m_data;
    }
}
