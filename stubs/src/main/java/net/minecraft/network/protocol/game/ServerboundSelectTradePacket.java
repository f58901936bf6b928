package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft's ServerboundSelectTradePacket: the index of the chosen trade. */
public record ServerboundSelectTradePacket(int item) {
}
