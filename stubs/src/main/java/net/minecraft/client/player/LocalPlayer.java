package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's LocalPlayer: the player on this client. */
public class LocalPlayer extends Entity {
    public LocalPlayer(ClientLevel level) {
        super(level, "entity.minecraft.player");
    }
}
