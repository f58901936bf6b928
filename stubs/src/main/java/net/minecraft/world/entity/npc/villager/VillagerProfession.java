/*
 * Holds only a name, unlike Minecraft's profession, which also names work sites and items.
 */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's VillagerProfession: its name. */
public record VillagerProfession(Component name) {
    public static VillagerProfession of(String path) {
        return new VillagerProfession(Component.translatable("entity.minecraft.villager." + path));
    }
}
