package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Villager: a merchant with a profession, a level and offers. */
public class Villager extends Entity implements Merchant {
    private final VillagerData villagerData;
    private final MerchantOffers offers;

    public Villager(Level level, VillagerData villagerData, MerchantOffers offers) {
        super(level, "entity.minecraft.villager");
        this.villagerData = villagerData;
        this.offers = offers;
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    /**
     * Returns the offers even on a client-side level, where Minecraft's villager throws.
     */
    @Override
    public MerchantOffers getOffers() {
        return offers;
    }
}
