/*
 * Sends one SNTP request per requestTime call and computes the device clock's offset from server
 * time, which getNtpGap returns in milliseconds. One 48-byte buffer holds the request written by
 * writeTimeStamp and then the response decoded by readTimeStamp and readUnsignedInt. The monotonic
 * elapsedRealtime clock times the exchange, so wall-clock changes during it do not distort the
 * result. If the send or receive fails, requestTime returns false and earlier results stay in
 * place.
 */
package net.dalnebex.havana;

import android.os.SystemClock;

import com.b.a.a.util.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    private long ntpTime;
    private long elapsedAtSync;
    private long roundTripDelay;
    /**
     * Server time minus device wall time at the end of the exchange; positive when the device is
     * behind, and 0 until a request succeeds.
     */
    private long ntpGap;


    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);

            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Mode 3 OR version 3 shifted left by 3 gives 27 (0x1B), with the leap indicator bits
            // left at 0.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTicks = System.currentTimeMillis();
            long reqeustElapsedRealtimeTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTicks);
            socket.send(request);


            // The reply overwrites the request in the same buffer, and its originate field carries
            // back the transmit time that this client wrote.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseElapsedRealtimeTicks = SystemClock.elapsedRealtime();
            long responseTicks = requestTicks + (responseElapsedRealtimeTicks - reqeustElapsedRealtimeTicks);

            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);

            // Example: originate 1000, receive 6050, transmit 6060, response 1110. The offset is
            // ((6050-1000)+(6060-1110))/2 = 5000, and the round trip is 110-10 = 100.
            long roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;

            ntpTime = responseTicks + clockOffset;
            elapsedAtSync = responseElapsedRealtimeTicks;
            roundTripDelay = roundTripTime;

            long nowTicks = System.currentTimeMillis();

            // Measured against a fresh wall-clock reading, so the few milliseconds spent since the
            // reply arrived are counted in the gap.
            ntpGap = (ntpTime - nowTicks);

            LogUtil.logDebugText("mNtpGap  = " + ntpGap);
            LogUtil.logDebugText("mNtpTime = " + ntpTime);

        } catch (Exception e) {
            LogUtil.logDebugTextTagged("SntpClient", "request time failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return true;
    }

    // Reads four bytes as a big-endian unsigned 32-bit value
    private long readUnsignedInt(byte[] buffer, int offset) {
        // Java bytes are signed, so each byte is mapped back to 0..255 before shifting. Example:
        // byte -1 gives (-1 & 127) + 128 = 255.
        long l1 = buffer[offset];
        if ((l1 & 0x80) == 0x80) l1 = (l1 & 127L) + 128L;
        l1 <<= 24;
        long l2 = buffer[offset + 1];
        if ((l2 & 0x80) == 0x80) l2 = (l2 & 127L) + 128L;
        l2 <<= 16;
        long l3 = buffer[offset + 2];
        if ((l3 & 0x80) == 0x80) l3 = (l3 & 127L) + 128L;
        l3 <<= 8;
        long l4 = buffer[offset + 3];
        if ((l4 & 0x80) == 0x80) l4 = (l4 & 127L) + 128L;
        return l4 + (l3 + l2 + l1);
    }


    private long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        // NTP seconds count from 1900 and the fraction is in units of 2^-32 s. Example: fraction
        // 0x80000000 adds 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private void writeTimeStamp(byte[] buffer, int offset, long time) {

        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;

        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);

        // Example: 500 ms gives fraction 0x80000000. Only the top three fraction bytes are
        // written; the last byte is random, which changes the value by less than one
        // sixteen-millionth of a second.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8);

        buffer[offset++] = (byte) (Math.random() * 255.0);
    }


    private static final int NTP_PORT = 123;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;


    private static final int NTP_PACKET_SIZE = 48;

    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int ORIGINATE_TIME_OFFSET = 24;

    /**
     * 70 years of 365 days plus 17 leap days is 25,567 days × 86,400 = 2,208,988,800 seconds.
     */
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    public long getNtpGap() {
        return ntpGap;
    }
}
