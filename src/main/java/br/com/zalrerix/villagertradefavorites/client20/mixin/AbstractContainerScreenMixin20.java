/*
 * Cancels clicks on slot id 2 of a container screen before the vanilla handler runs. This applies
 * only to screens that implement MerchantScreenBridge20 and report that filtering must block
 * result-slot clicks.
 */
package br.com.zalrerix.villagertradefavorites.client20.mixin;

import br.com.zalrerix.villagertradefavorites.client20.MerchantScreenBridge20;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin20 {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void villagertradefavorites$blockEmptyFilteredResult(
            final Slot slot,
            final int slotId,
            final int mouseButton,
            final ClickType clickType,
            final CallbackInfo ci) {
        // Screens that do not implement the bridge pass through unchanged.
        if (slotId == 2
                && (Object) this instanceof MerchantScreenBridge20 bridge
                && bridge.villagerTradeFavorites$blocksResultSlotClicks()) {
            // Cancelling at HEAD skips the whole slotClicked body for this click.
            ci.cancel();
        }
    }
}
