package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Stand-in for Minecraft's MerchantMenu: offers, trader level, restock flag; slot 2 is the result. */
public class MerchantMenu extends AbstractContainerMenu {
    private MerchantOffers offers;
    private final int traderLevel;
    private final boolean canRestock;
    private int selectionHint;

    public MerchantMenu(MerchantOffers offers, int traderLevel, boolean canRestock) {
        this.offers = offers;
        this.traderLevel = traderLevel;
        this.canRestock = canRestock;
        slots.add(new Slot(0, 136, 37));
        slots.add(new Slot(1, 162, 37));
        slots.add(new Slot(2, 220, 37));
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setOffers(MerchantOffers offers) {
        this.offers = offers;
    }

    public int getTraderLevel() {
        return traderLevel;
    }

    public boolean canRestock() {
        return canRestock;
    }

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
    }

    /** Puts the chosen offer's costs in the payment slots and its result in the result slot. */
    public void tryMoveItems(int index) {
        // Sets the slots outright, whatever the player holds. Minecraft's menu moves matching
        // items from the player's inventory, and its container works out the result.
        if (index < 0 || index >= offers.size()) return;
        MerchantOffer offer = offers.get(index);
        getSlot(0).set(offer.getItemCostA().itemStack());
        getSlot(1).set(offer.getItemCostB().map(cost -> cost.itemStack()).orElse(ItemStack.EMPTY));
        getSlot(2).set(offer.getResult().copy());
    }
}
