package net.minecraft.world.item.trading;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Minecraft's MerchantOffers: a merchant's offers in the server's order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }

    public MerchantOffers(Collection<MerchantOffer> offers) {
        super(offers);
    }
}
