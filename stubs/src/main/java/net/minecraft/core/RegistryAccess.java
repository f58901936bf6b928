package net.minecraft.core;

/** Stand-in for Minecraft's RegistryAccess: the level's registries, which the stand-in keeps global. */
public final class RegistryAccess {
}
