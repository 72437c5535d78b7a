// Stand-in for the public NTP pool server 3.asia.pool.ntp.org that NtpTask asks (SNTP over UDP port 123).
// It answers on this machine with this machine's clock moved by a chosen offset, so the gap the app
// stores can be checked. The JVM hosts file (stubs/hosts) maps the pool name here.
package sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class SntpResponder implements AutoCloseable {

    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private final DatagramSocket socket;
    private final long offsetMillis;
    private final Thread thread;

    /** Listens on UDP port 123 of the address the pool name resolves to and answers each request. */
    public SntpResponder(long offsetMillis) throws IOException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("3.asia.pool.ntp.org"), 123));
        thread = new Thread(this::serve, "sntp-responder");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis() + offsetMillis;
                // Only the first two bytes and the three timestamps are filled; root delay, root
                // dispersion, reference ID and reference timestamp stay zero, and stratum is fixed
                // at 2, whereas a real pool server fills these from its own upstream
                // synchronisation.
                byte[] answer = new byte[48];
                answer[0] = (byte) (4 | (3 << 3)); // no leap warning, version 3, mode 4 (server)
                answer[1] = 2;                      // stratum
                // the client's transmit time comes back as the originate time
                System.arraycopy(buffer, 40, answer, 24, 8);
                writeTimeStamp(answer, 32, received);
                writeTimeStamp(answer, 40, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
        for (int i = 0; i < 4; i++) buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
    }

    @Override
    public void close() {
        socket.close();
    }
}
