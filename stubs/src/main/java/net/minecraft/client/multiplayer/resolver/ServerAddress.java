package net.minecraft.client.multiplayer.resolver;

/** Stand-in for Minecraft's ServerAddress: host and port, 25565 when none is given. */
public final class ServerAddress {
    private static final ServerAddress INVALID = new ServerAddress("server.invalid", 25565);

    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Reads "host", "host:port", "[ipv6]" or "[ipv6]:port"; anything else gives an invalid address. */
    public static ServerAddress parseString(String input) {
        if (input == null) return INVALID;
        String text = input.trim();
        String host = text;
        String port = null;
        if (text.startsWith("[")) {
            int end = text.indexOf(']');
            if (end < 0) return INVALID;
            host = text.substring(1, end);
            String rest = text.substring(end + 1);
            if (rest.startsWith(":")) port = rest.substring(1);
            else if (!rest.isEmpty()) return INVALID;
        } else if (text.indexOf(':') >= 0) {
            // Two or more colons without brackets give INVALID here, while Minecraft reads such
            // text as a bare IPv6 host with the default port.
            if (text.indexOf(':') != text.lastIndexOf(':')) return INVALID;
            host = text.substring(0, text.indexOf(':'));
            port = text.substring(text.indexOf(':') + 1);
        }
        try {
            int number = port == null ? 25565 : Integer.parseInt(port);
            if (host.isEmpty() || number < 1 || number > 65535) return INVALID;
            return new ServerAddress(host, number);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    public static boolean isValidAddress(String input) {
        return parseString(input) != INVALID;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
