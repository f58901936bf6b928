package net.neoforged.fml;

/** Stand-in for NeoForge's LogicalSide. */
public enum LogicalSide {
    CLIENT,
    SERVER
}
