package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: the identifier of a registry entry or a dimension. */
public record ResourceKey<T>(Identifier identifier) {
    public static <T> ResourceKey<T> create(Identifier identifier) {
        return new ResourceKey<>(identifier);
    }
}
