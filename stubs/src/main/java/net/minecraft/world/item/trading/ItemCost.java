/*
 * Holds a component patch, where Minecraft's ItemCost holds a predicate that the offered stack
 * must match.
 */
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ItemCost: what a trade asks for. */
public record ItemCost(Holder<Item> item, int count, DataComponentPatch components) {
    public static final Codec<ItemCost> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemCost cost) {
            return DataResult.success(ItemStack.encode(ops, cost.item.value(), cost.count, cost.components));
        }
    };

    public ItemCost(Item item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item), count, DataComponentPatch.EMPTY);
    }

    public ItemStack itemStack() {
        return new ItemStack(item.value(), count, components);
    }
}
