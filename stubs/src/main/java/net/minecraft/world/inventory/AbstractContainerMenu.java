/*
 * Keeps only the slot list; Minecraft's menu also moves and syncs items.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's AbstractContainerMenu: its slots. */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    public Slot getSlot(int index) {
        return slots.get(index);
    }
}
