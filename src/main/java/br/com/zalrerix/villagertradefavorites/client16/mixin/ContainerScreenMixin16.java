/*
 * Hooks the container screen's slot-click handler at its start and cancels the click on slot id 2
 * when the screen implements `MerchantScreenBridge16` and reports that result clicks are blocked.
 */
package br.com.zalrerix.villagertradefavorites.client16.mixin;

import br.com.zalrerix.villagertradefavorites.client16.MerchantScreenBridge16;

import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels clicks on the result slot while the merchant screen asks to block them. */
@Mixin(ContainerScreen.class)
public abstract class ContainerScreenMixin16 {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void villagertradefavorites$blockEmptyFilteredResult(Slot slot, int slotId,
            int mouseButton, ClickType clickType, CallbackInfo callback) {
        // Screens that do not implement the bridge are never affected. Cancelling at the start
        // skips the whole vanilla click handling for that call.
        if (slotId == 2 && (Object) this instanceof MerchantScreenBridge16
                && ((MerchantScreenBridge16) (Object) this).villagerTradeFavorites$blocksResultSlotClicks()) {
            callback.cancel();
        }
    }
}
