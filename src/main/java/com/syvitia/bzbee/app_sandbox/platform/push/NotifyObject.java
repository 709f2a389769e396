package com.syvitia.bzbee.app_sandbox.platform.push;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A local notification to be shown at a set time. It travels with its alarm in serialized form:
 * as a Base64 string (to / from) or as bytes (toByte / fromByte).
 */
public class NotifyObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Notification id; a newer notification of the same type replaces the shown one. */
    public int m_type = 0;
    public String m_title = "";
    public String m_subText = "";
    public String m_content = "";
    /** Extra "param" of the intent that the notification opens. */
    public String m_param = "";
    /** Fire time in epoch milliseconds, used when m_times is empty. */
    public long m_firstTime = 0;
    /** Fire times in epoch milliseconds. */
    public List<Long> m_times = new ArrayList<>();
    public Class<?> m_activityClass = null;
    public int m_icon = 0;

    public static byte[] toByte(NotifyObject obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }

    public static NotifyObject fromByte(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (NotifyObject) in.readObject();
        } finally {
            in.close();
        }
    }

    public static String to(NotifyObject obj) throws IOException {
        return Base64.encodeToString(toByte(obj), Base64.NO_WRAP);
    }

    public static NotifyObject from(String data) throws IOException, ClassNotFoundException {
        return fromByte(Base64.decode(data, Base64.NO_WRAP));
    }
}
