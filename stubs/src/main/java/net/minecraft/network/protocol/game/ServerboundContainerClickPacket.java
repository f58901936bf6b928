package net.minecraft.network.protocol.game;

import net.minecraft.world.inventory.ClickType;

/** Stand-in for Minecraft's ServerboundContainerClickPacket: a click on a slot of the open menu. */
public record ServerboundContainerClickPacket(int slotNum, int buttonNum, ClickType clickType) {
}
