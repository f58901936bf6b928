/*
 * Forwards NeoForge client events to MerchantClientController: it records the merchant entity the
 * player interacts with, then drives each merchant screen through init, pre-render, background and
 * foreground drawing, and closing. Every screen handler checks for a MerchantScreen first, so
 * other screens pass through untouched. Controller state is reset on both login and logout.
 */
package br.com.zalrerix.villagertradefavorites.client;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.item.trading.Merchant;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "villagertradefavorites", value = Dist.CLIENT)
public final class NeoForgeClientEvents {
    private NeoForgeClientEvents() {
    }

    /**
     * Lowest priority lets every other handler run first; the same event also fires on the logical
     * server, and that side is skipped so only the client copy is captured.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void captureMerchant(PlayerInteractEvent.EntityInteract event) {
        // Observes the interaction at lowest priority without cancelling it.
        if (event.getSide() == LogicalSide.CLIENT && event.getTarget() instanceof Merchant) {
            MerchantClientController.captureMerchant(event.getTarget());
        }
    }

    @SubscribeEvent
    public static void initializeMerchantScreen(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            // Runs each time a merchant screen initialises, handing the controller the mod's
            // subfolder of the config directory before any screen setup.
            MerchantClientController.initialize(FMLPaths.CONFIGDIR.get().resolve("villagertradefavorites"));
            // event::addListener lets the controller add its widgets to the screen being
            // initialised.
            MerchantClientController.initializeScreen(screen, event::addListener);
        }
    }

    @SubscribeEvent
    public static void prepareMerchantScreen(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            // Runs before the screen draws, so the controller can adjust screen state ahead of
            // this frame.
            MerchantClientController.beforeRender(screen);
        }
    }

    @SubscribeEvent
    public static void renderFavoriteHighlights(ScreenEvent.Render.Background event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            MerchantClientController.renderBackground(screen, event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public static void renderMerchantDetails(ScreenEvent.Render.Foreground event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            // Mouse coordinates are passed so foreground drawing can react to where the cursor is.
            MerchantClientController.renderForeground(screen, event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
        }
    }

    @SubscribeEvent
    public static void closeMerchantScreen(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            MerchantClientController.closeScreen(screen);
        }
    }

    /**
     * Resetting on both joining and leaving keeps controller state from one connection out of the
     * next.
     */
    @SubscribeEvent
    public static void resetOnLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        MerchantClientController.resetConnection();
    }

    @SubscribeEvent
    public static void resetOnLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        MerchantClientController.resetConnection();
    }
}
