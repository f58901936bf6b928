/*
 * Mixin accessor that reads and writes MerchantScreen's shopItem and scrollOff fields and calls
 * its postButtonClick method, for code outside the screen.
 */
package br.com.zalrerix.villagertradefavorites.mixin.client;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(MerchantScreen.class)
public interface MerchantScreenAccessor {
    @Accessor("shopItem")
    int villagertradefavorites$getShopItem();

    @Accessor("shopItem")
    void villagertradefavorites$setShopItem(int shopItem);

    @Accessor("scrollOff")
    int villagertradefavorites$getScrollOff();

    @Accessor("scrollOff")
    void villagertradefavorites$setScrollOff(int scrollOff);

    /**
     * Lets a caller run the screen's own post-click step, for example after changing shopItem
     * through the setter.
     */
    @Invoker("postButtonClick")
    void villagertradefavorites$invokePostButtonClick();
}
