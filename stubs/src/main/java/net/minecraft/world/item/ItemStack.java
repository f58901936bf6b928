package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's ItemStack: an item, a count and extra components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** Writes id, count and components; an empty stack is an error, as in the game. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error("Item must not be minecraft:air");
            return DataResult.success(encode(ops, stack.item, stack.count, stack.components));
        }
    };

    private final Item item;
    private final int count;
    private final DataComponentPatch components;

    public ItemStack(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Item item, int count, DataComponentPatch components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    /** The map that ItemStack.CODEC and ItemCost.CODEC write. */
    public static <T> T encode(DynamicOps<T> ops, Item item, int count, DataComponentPatch components) {
        Map<T, T> map = new LinkedHashMap<>();
        map.put(ops.createString("id"), ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
        map.put(ops.createString("count"), ops.createInt(count));
        if (!components.entries().isEmpty()) {
            Map<T, T> patch = new LinkedHashMap<>();
            components.entries().forEach((key, value) -> patch.put(ops.createString(key), ops.createString(value)));
            map.put(ops.createString("components"), ops.createMap(patch));
        }
        return ops.createMap(map);
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    /**
     * Ignores any custom or item name in the components, which Minecraft's getHoverName shows
     * instead of the translated item name.
     */
    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    public ItemStack copy() {
        return new ItemStack(item, count, components);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + getHoverName().getString();
    }
}
