package br.com.zalrerix.villagertradefavorites.client20;

/**
 * Narrow mixin accessor contract for the vanilla merchant GUI.
 */
public interface MerchantScreenBridge20 {
    /** Restores the unfiltered source offers. */
    void villagerTradeFavorites$restoreSourceOffers();

    /** Whether filtering must suppress result-slot clicks. */
    boolean villagerTradeFavorites$blocksResultSlotClicks();
}
