/*
 * Stand-in for an Arma 3 dedicated server's Steam query port, for trying the launcher's Ping:
 * listens on loopback UDP and answers A2S_INFO, challenge first, with the values it was started
 * with. Not a game server.
 *   java stubs/QueryServer.java PORT NAME PLAYERS CAPACITY
 */
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class QueryServer {
    public static void main(String[] args) throws Exception {
        String name = args[1];
        int players = Integer.parseInt(args[2]), capacity = Integer.parseInt(args[3]);
        byte[] challenge = new byte[4];
        new SecureRandom().nextBytes(challenge);
        byte[] request = "\u00ff\u00ff\u00ff\u00ffTSource Engine Query\0".getBytes(StandardCharsets.ISO_8859_1);
        try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(args[0]), InetAddress.getLoopbackAddress())) {
            System.out.println("Query stand-in on udp://127.0.0.1:" + socket.getLocalPort());
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[1400], 1400);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length < request.length || !Arrays.equals(data, 0, request.length, request, 0, request.length)) continue;
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(new byte[]{-1, -1, -1, -1});
                if (!Arrays.equals(data, request.length, data.length, challenge, 0, 4)) {
                    reply.write(0x41);
                    reply.write(challenge);
                } else {
                    reply.write(0x49);
                    reply.write(17);
                    for (String text : new String[]{name, "Altis", "Arma3", "Arma 3"}) {
                        reply.write(text.getBytes(StandardCharsets.UTF_8));
                        reply.write(0);
                    }
                    // The reply ends after the VAC byte and writes the app ID as zero, so it lacks
                    // the version string and extra data that A2S_INFO defines after VAC.
                    reply.write(new byte[]{0, 0, (byte) players, (byte) capacity, 0, 'd', 'l', 0, 1});
                }
                socket.send(new DatagramPacket(reply.toByteArray(), reply.size(), packet.getSocketAddress()));
            }
        }
    }
}
