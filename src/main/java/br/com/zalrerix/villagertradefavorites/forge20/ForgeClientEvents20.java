/*
 * Forge client-side listeners that record which entity the player interacts with, and put back a
 * merchant screen's original offers when that screen closes or the player logs out. Both
 * interaction events go through capture, which hands the player and target to ClientState20 only
 * on the logical client. Logout restores offers first, then clears ClientState20's transient
 * state.
 */
package br.com.zalrerix.villagertradefavorites.forge20;

import br.com.zalrerix.villagertradefavorites.client20.ClientState20;
import br.com.zalrerix.villagertradefavorites.client20.MerchantScreenBridge20;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = VillagerTradeFavoritesForge20.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgeClientEvents20 {
    private ForgeClientEvents20() {
    }

    /**
     * LOWEST priority means this listener runs after the other listeners for the same interaction
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        capture(event, event.getTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteractSpecific(final PlayerInteractEvent.EntityInteractSpecific event) {
        capture(event, event.getTarget());
    }

    private static void capture(final PlayerInteractEvent event, final Entity target) {
        // Interaction events can also fire on the logical server side, as in single-player, so
        // only the client-side firing is recorded.
        if (event.getSide() == LogicalSide.CLIENT) {
            ClientState20.capture(event.getEntity(), target);
        }
    }

    @SubscribeEvent
    public static void onScreenClosing(final ScreenEvent.Closing event) {
        // Offers are restored only for screens that implement the bridge interface; any other
        // screen is ignored.
        if (event.getScreen() instanceof MerchantScreenBridge20 bridge) {
            bridge.villagerTradeFavorites$restoreSourceOffers();
        }
    }

    @SubscribeEvent
    public static void onLogout(final ClientPlayerNetworkEvent.LoggingOut event) {
        // This also covers a merchant screen that is still stored in f_91080_ at logout.
        if (Minecraft.m_91087_().f_91080_ instanceof MerchantScreenBridge20 bridge) {
            bridge.villagerTradeFavorites$restoreSourceOffers();
        }
        ClientState20.clearTransientState();
    }
}
