/*
 * Forge entry point that, on the physical client only, initializes ClientState16 with a folder
 * inside the game's config directory named after MOD_ID.
 */
package br.com.zalrerix.villagertradefavorites.forge16;

import br.com.zalrerix.villagertradefavorites.client16.ClientState16;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(VillagerTradeFavoritesForge16.MOD_ID)
public final class VillagerTradeFavoritesForge16 {
    public static final String MOD_ID = "villagertradefavorites";

    public VillagerTradeFavoritesForge16() {
        // The intersection cast turns the method reference into a serializable SafeRunnable, as
        // safeRunWhenOn expects, so ClientBootstrap runs only on the client.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable)ClientBootstrap::initialize);
    }

    public static final class ClientBootstrap {
        private ClientBootstrap() {
        }

        public static void initialize() {
            // For example, a config directory "config" resolves to
            // "config/villagertradefavorites".
            ClientState16.initialize(FMLPaths.CONFIGDIR.get().resolve(MOD_ID));
        }
    }
}
