/*
 * Forge entry point that initializes ClientState20 with a mod-specific folder under the config
 * directory, and does so only on the physical client.
 */
package br.com.zalrerix.villagertradefavorites.forge20;

import br.com.zalrerix.villagertradefavorites.client20.ClientState20;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod(VillagerTradeFavoritesForge20.MOD_ID)
public final class VillagerTradeFavoritesForge20 {
    public static final String MOD_ID = "villagertradefavorites";

    public VillagerTradeFavoritesForge20() {
        // On a dedicated server DistExecutor skips this supplier, so ClientBootstrap and the
        // client classes it touches are not loaded there.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) ClientBootstrap::initialize);
    }

    public static final class ClientBootstrap {
        private ClientBootstrap() {
        }

        public static void initialize() {
            // The config directory resolved with MOD_ID gives a path such as
            // config/villagertradefavorites.
            ClientState20.initialize(FMLPaths.CONFIGDIR.get().resolve(MOD_ID));
        }
    }
}
