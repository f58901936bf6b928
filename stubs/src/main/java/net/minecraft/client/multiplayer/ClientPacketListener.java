package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's ClientPacketListener: the connection, which keeps the packets it sent. */
public class ClientPacketListener {
    private final List<Object> sent = new ArrayList<>();

    public void send(Object packet) {
        sent.add(packet);
    }

    public List<Object> sent() {
        return sent;
    }
}
