package br.com.zalrerix.villagertradefavorites.client16;

/** Internal bridge between the merchant screen and the container screen mixin. */
public interface MerchantScreenBridge16 {
    void villagerTradeFavorites$restoreSourceOffers();

    /**
     * Checked on every slot click. Returning true cancels clicks on slot id 2.
     */
    boolean villagerTradeFavorites$blocksResultSlotClicks();
}
