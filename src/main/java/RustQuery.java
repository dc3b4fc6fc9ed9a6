/*
 * The Steam server query A2S_INFO over UDP: sends the info request, answers a challenge with the
 * request and the challenge appended, and reads players and capacity from the info reply; ping is
 * the round trip of the exchange that brought the reply.
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class RustQuery {
    private static final int TIMEOUT_MILLIS = 3000;
    private static final byte[] REQUEST = "\u00ff\u00ff\u00ff\u00ffTSource Engine Query\0".getBytes(StandardCharsets.ISO_8859_1);

    record Status(int players, int capacity, long ping) {
    }

    private RustQuery() {
    }

    static Status read(String host, int queryPort) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            socket.connect(InetAddress.getByName(host), queryPort);
            byte[] challenge = new byte[0];
            // A server sends at most one challenge; a second one means it does not accept ours.
            for (int exchange = 0; exchange < 2; exchange++) {
                byte[] request = ByteBuffer.allocate(REQUEST.length + challenge.length).put(REQUEST).put(challenge).array();
                long start = System.nanoTime();
                socket.send(new DatagramPacket(request, request.length));
                DatagramPacket reply = new DatagramPacket(new byte[1400], 1400);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    throw new IOException("No reply from " + host + ":" + queryPort, e);
                }
                long ping = (System.nanoTime() - start) / 1_000_000;
                ByteBuffer in = ByteBuffer.wrap(reply.getData(), 0, reply.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    if (in.getInt() != -1) throw new IOException("Not a single-packet reply");
                    byte type = in.get();
                    if (type == 0x41) {
                        challenge = new byte[4];
                        in.get(challenge);
                        continue;
                    }
                    if (type != 0x49) throw new IOException("Not an info reply");
                    in.get();
                    // Name, map, folder and game are zero-terminated strings before the app id.
                    for (int strings = 0; strings < 4; ) if (in.get() == 0) strings++;
                    in.getShort();
                    int players = in.get() & 0xff;
                    return new Status(players, in.get() & 0xff, ping);
                } catch (BufferUnderflowException e) {
                    throw new IOException("Truncated reply", e);
                }
            }
            throw new IOException("The server repeated its challenge");
        }
    }
}
