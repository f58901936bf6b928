package net.minecraft.world.item.trading;

/** Stand-in for Minecraft's Merchant: something that trades. */
public interface Merchant {
    MerchantOffers getOffers();
}
