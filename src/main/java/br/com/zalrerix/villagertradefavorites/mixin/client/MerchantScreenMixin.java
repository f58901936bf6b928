package br.com.zalrerix.villagertradefavorites.mixin.client;

import br.com.zalrerix.villagertradefavorites.client.MerchantClientController;
import br.com.zalrerix.villagertradefavorites.client20.MerchantScreenBridge20;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Joins the merchant screen to the controller: the index sent to the server is translated back to
 * the server's list, and the container screen mixin asks here whether result-slot clicks are blocked.
 */
@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin implements MerchantScreenBridge20 {
    // The server only knows its own order, so the selected view row is mapped back to it.
    @ModifyArg(method = "postButtonClick",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/game/ServerboundSelectTradePacket;<init>(I)V"),
            index = 0)
    private int villagertradefavorites$mapPacketIndex(int viewIndex) {
        return MerchantClientController.canonicalPacketIndex(villagertradefavorites$self(), viewIndex);
    }

    @Override
    public void villagerTradeFavorites$restoreSourceOffers() {
        MerchantClientController.closeScreen(villagertradefavorites$self());
    }

    @Override
    public boolean villagerTradeFavorites$blocksResultSlotClicks() {
        return MerchantClientController.blocksResultSlotClicks(villagertradefavorites$self());
    }

    private MerchantScreen villagertradefavorites$self() {
        return (MerchantScreen) (Object) this;
    }
}
