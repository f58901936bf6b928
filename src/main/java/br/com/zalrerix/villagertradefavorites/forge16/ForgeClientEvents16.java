/*
 * Client-only Forge event handlers record the player's entity interactions in ClientState16 and
 * put a merchant screen's original offers back when that screen is left. Both interaction events
 * go through one capture path that keeps only the client-side firing. A screen change and a logout
 * both call villagerTradeFavorites$restoreSourceOffers on the screen shown at that moment, if it
 * is a MerchantScreenBridge16. Logout then also clears the transient client state.
 */
package br.com.zalrerix.villagertradefavorites.forge16;

import br.com.zalrerix.villagertradefavorites.client16.ClientState16;
import br.com.zalrerix.villagertradefavorites.client16.MerchantScreenBridge16;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = VillagerTradeFavoritesForge16.MOD_ID,
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public final class ForgeClientEvents16 {
    private ForgeClientEvents16() {
    }

    /**
     * LOWEST priority makes this listener run after the other listeners for the same event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        capture(event, event.getTarget());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        capture(event, event.getTarget());
    }

    private static void capture(PlayerInteractEvent event, Entity target) {
        // These events can also fire for the logical server, so only the client-side copy is
        // passed to ClientState16.
        if (event.getSide() == LogicalSide.CLIENT) {
            ClientState16.capture(event.getPlayer(), target);
        }
    }

    // Restore the merchant screen's original offers when another screen replaces it.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGuiOpening(GuiOpenEvent event) {
        // The screen read here is the one still shown, because the new screen has not replaced it
        // yet.
        Screen current = Minecraft.func_71410_x().field_71462_r;
        // A canceled event keeps the merchant screen open, and reopening the same screen is no
        // replacement. Closing with a null GUI differs from current, so the offers are restored in
        // that case.
        if (!event.isCanceled() && event.getGui() != current && current instanceof MerchantScreenBridge16) {
            ((MerchantScreenBridge16)current).villagerTradeFavorites$restoreSourceOffers();
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        if (Minecraft.func_71410_x().field_71462_r instanceof MerchantScreenBridge16) {
            ((MerchantScreenBridge16)Minecraft.func_71410_x().field_71462_r).villagerTradeFavorites$restoreSourceOffers();
        }
        // This runs even when no merchant screen is open.
        ClientState16.clearTransientState();
    }
}
