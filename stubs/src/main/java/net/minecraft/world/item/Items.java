package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's Items: the few items the stand-in game trades. */
public final class Items {
    /**
     * Registers only these nine items, while Minecraft's Items registers every item of the game.
     */
    public static final Item AIR = register("air");
    public static final Item EMERALD = register("emerald");
    public static final Item WHEAT = register("wheat");
    public static final Item BREAD = register("bread");
    public static final Item PAPER = register("paper");
    public static final Item BOOK = register("book");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item ENCHANTED_BOOK = register("enchanted_book");

    private Items() {
    }

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), new Item("item.minecraft." + path));
    }
}
