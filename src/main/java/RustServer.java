/*
 * A server checked before it is saved or launched: the name stripped, and the endpoint host:port
 * with a host name, an IPv4 address or a bracketed IPv6 address and a port from 1 to 65535.
 * Anything else throws IllegalArgumentException. The description may be null.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

record RustServer(String name, String endpoint, String description) {
    private static final Pattern ENDPOINT = Pattern.compile("(\\[[0-9A-Fa-f:.]+]|[A-Za-z0-9.-]+):([0-9]{1,5})");
    private static final Pattern HOST_NAME = Pattern.compile("(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*");
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])");

    RustServer {
        name = name.strip();
        endpoint = endpoint.strip();
        Matcher matcher = ENDPOINT.matcher(endpoint);
        if (!matcher.matches()) throw new IllegalArgumentException("Address");
        String host = matcher.group(1);
        int port = Integer.parseInt(matcher.group(2));
        if (port < 1 || port > 65_535) throw new IllegalArgumentException("Port");
        if (host.startsWith("[")) {
            try {
                // A bracketed literal is parsed, never looked up.
                InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException("Address");
            }
        } else if (!(host.matches("[0-9.]+") ? IPV4 : HOST_NAME).matcher(host).matches()) {
            throw new IllegalArgumentException("Address");
        }
    }

    String host() {
        return endpoint.substring(0, endpoint.lastIndexOf(':'));
    }
}
