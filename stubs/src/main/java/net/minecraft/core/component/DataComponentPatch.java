package net.minecraft.core.component;

import java.util.Map;

/** Stand-in for Minecraft's DataComponentPatch: an item's extra components, by component id. */
public record DataComponentPatch(Map<String, String> entries) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    @Override
    public String toString() {
        return entries.toString();
    }
}
