/*
 * Remembers which merchant entity a right-click targeted, turns that snapshot into a context for
 * the next trade screen, and keeps favorite offer keys for that context. `capture` stores one
 * pending snapshot. `resolveMerchant` consumes it and accepts it only if it is recent, from the
 * same scope and dimension, close to the player, and still the same entity. Otherwise it returns a
 * non-persistent context with a random key. The favorite methods use the repository only for
 * persistent contexts once `initialize` has opened it; in every other case they use the context's
 * own in-memory set. All public methods synchronize on the class because they share `repository`
 * and `pendingMerchant`.
 */
package br.com.zalrerix.villagertradefavorites.client16;

import br.com.zalrerix.villagertradefavorites.ClientConfig;
import br.com.zalrerix.villagertradefavorites.FavoriteRepository;
import br.com.zalrerix.villagertradefavorites.Hashing;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.entity.Entity;
import net.minecraft.entity.merchant.IMerchant;
import net.minecraft.entity.merchant.villager.VillagerData;
import net.minecraft.entity.merchant.villager.VillagerEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.storage.FolderName;

/** Holds client-only state. */
public final class ClientState16 {
    /**
     * A capture older than 2000 ms when `resolveMerchant` runs is rejected.
     */
    private static final long CAPTURE_TTL_MILLIS = 2000L;
    /**
     * Squared-distance limit: 16 * 16 = 256, compared against squared distances so no square root
     * is needed.
     */
    private static final double MAX_CAPTURE_DISTANCE_SQR = 16.0 * 16.0;
    /**
     * Unlike the keys built by `scopeKey`, this value is used as given and is not hashed.
     */
    private static final String UNRESOLVED_SCOPE = "session-unresolved";

    /**
     * Stays null until `initialize`; while it is null, `config` returns defaults and persistent
     * contexts fall back to their in-memory set.
     */
    private static FavoriteRepository repository;
    /**
     * Holds at most one snapshot: each `capture` overwrites the previous one, and
     * `resolveMerchant` or `clearTransientState` empties it.
     */
    private static PendingMerchant pendingMerchant;

    private ClientState16() {
    }

    public static synchronized void initialize(Path configDirectory) {
        // Only the first call opens a repository; later calls, even with another directory, change
        // nothing.
        if (repository == null) {
            repository = FavoriteRepository.open(configDirectory);
        }
    }

    /** Remembers the concrete merchant chosen by a right-click until a matching screen opens. */
    public static synchronized void capture(PlayerEntity player, Entity target) {
        // Returns without touching the previous capture when the target is not an `IMerchant` or
        // the player's world flag fails the check.
        if (player == null || target == null || !(target instanceof IMerchant)
                || !player.field_70170_p.field_72995_K) {
            return;
        }
        // The scope and dimension are recorded now so that resolving after a world or server
        // change can be detected and rejected.
        String scope = scopeKey();
        String dimension = player.field_70170_p.func_234923_W_().func_240901_a_().toString();
        ITextComponent profession = target.func_145748_c_();
        // Villagers get a translated profession name; other merchants keep the entity's own text
        // component.
        if (target instanceof VillagerEntity) {
            profession = professionName(((VillagerEntity) target).func_213700_eh());
        }
        pendingMerchant = new PendingMerchant(System.currentTimeMillis(), scope, dimension,
                target.func_145782_y(), target.func_110124_au(), target.func_226277_ct_(),
                target.func_226278_cu_(), target.func_226281_cx_(), profession);
    }

    public static synchronized MerchantContext resolveMerchant() {
        Minecraft minecraft = Minecraft.func_71410_x();
        PendingMerchant candidate = pendingMerchant;
        // The slot is cleared before validation, so a capture is used at most once, even when it
        // is rejected or the client has no player or world.
        pendingMerchant = null;
        if (candidate != null && minecraft.field_71439_g != null && minecraft.field_71441_e != null) {
            // A negative age, from the clock moving backwards, fails the `age >= 0L` test.
            long age = System.currentTimeMillis() - candidate.capturedAtMillis;
            // The entity is looked up by numeric id, and its UUID is then compared so that an id
            // reused by another entity does not match.
            Entity current = minecraft.field_71441_e.func_73045_a(candidate.entityId);
            // Example: captured at 1000 ms and resolved at 2500 ms gives age 1500, within the
            // limit; resolved at 3100 ms gives 2100, which is rejected. Both the captured position
            // and the entity's current position must be within 256 squared distance of the player.
            boolean valid = age >= 0L && age <= CAPTURE_TTL_MILLIS
                    && candidate.scopeKey.equals(scopeKey())
                    && candidate.dimension.equals(minecraft.field_71441_e.func_234923_W_()
                            .func_240901_a_().toString())
                    && minecraft.field_71439_g.func_70092_e(candidate.x, candidate.y, candidate.z)
                            <= MAX_CAPTURE_DISTANCE_SQR
                    && current instanceof IMerchant
                    && candidate.uuid.equals(current.func_110124_au())
                    && minecraft.field_71439_g.func_70068_e(current) <= MAX_CAPTURE_DISTANCE_SQR;
            if (valid) {
                // Persistent contexts are keyed by the entity UUID, so favorites follow that
                // merchant within the same scope.
                return new MerchantContext(candidate.scopeKey, "entity:" + candidate.uuid,
                        candidate.profession, true);
            }
        }
        // A fresh random key per call means no two unresolved contexts share favorites, and
        // `persistent` false keeps them only in this context's set.
        return new MerchantContext(UNRESOLVED_SCOPE, "session:" + UUID.randomUUID(),
                new TranslationTextComponent("villagertradefavorites.merchant.unknown"), false);
    }

    public static synchronized void clearTransientState() {
        pendingMerchant = null;
    }

    public static synchronized ClientConfig config() {
        return repository == null ? ClientConfig.defaults() : repository.config();
    }

    public static synchronized Set<String> favorites(MerchantContext context) {
        if (context == null) {
            return Collections.emptySet();
        }
        // A persistent context used before `initialize` falls through to the in-memory set.
        if (context.persistent && repository != null) {
            return repository.favorites(context.scopeKey, context.merchantKey);
        }
        // Returns a copy, so callers that change the result do not alter the context.
        return new LinkedHashSet<>(context.sessionFavorites);
    }

    public static synchronized boolean isFavorite(MerchantContext context, String offerKey) {
        if (context == null || offerKey == null) {
            return false;
        }
        if (context.persistent && repository != null) {
            return repository.isFavorite(context.scopeKey, context.merchantKey, offerKey);
        }
        return context.sessionFavorites.contains(offerKey);
    }

    public static synchronized boolean toggle(MerchantContext context, String offerKey) {
        if (context == null || offerKey == null) {
            return false;
        }
        if (context.persistent && repository != null) {
            return repository.toggle(context.scopeKey, context.merchantKey, offerKey);
        }
        // Returns the new state: removing an existing key yields false, and adding a missing key
        // yields true.
        if (context.sessionFavorites.remove(offerKey)) {
            return false;
        }
        context.sessionFavorites.add(offerKey);
        return true;
    }

    /**
     * Builds a scope from the singleplayer save folder path (absolute and normalized), else from
     * the trimmed lower-case server address, else from the connection's remote address, else
     * "not-connected". Any failure gives "scope-unavailable". The result is the kind, a colon, and
     * `Hashing.sha256Hex` of kind plus newline plus raw text. The kind prefix and the newline stop
     * an "sp" path and an "mp" address with the same text from colliding.
     */
    private static String scopeKey() {
        Minecraft minecraft = Minecraft.func_71410_x();
        String kind;
        String raw;
        try {
            if (minecraft.func_71401_C() != null) {
                kind = "sp";
                raw = minecraft.func_71401_C().func_240776_a_(FolderName.field_237253_i_)
                        .toAbsolutePath().normalize().toString();
            } else {
                ServerData server = minecraft.func_147104_D();
                // A null or blank stored address falls through to the live connection's address.
                if (server != null && server.field_78845_b != null
                        && !server.field_78845_b.trim().isEmpty()) {
                    kind = "mp";
                    raw = server.field_78845_b.trim().toLowerCase(Locale.ROOT);
                } else if (minecraft.func_147114_u() != null) {
                    kind = "mp";
                    raw = String.valueOf(minecraft.func_147114_u().func_147298_b().func_74430_c())
                            .trim().toLowerCase(Locale.ROOT);
                } else {
                    kind = "session";
                    raw = "not-connected";
                }
            }
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            kind = "session";
            raw = "scope-unavailable";
        }
        return kind + ":" + Hashing.sha256Hex(kind + "\n" + raw);
    }

    /**
     * The "minecraft" namespace is dropped from the suffix; other namespaces are joined with a
     * dot. For example, "minecraft:farmer" gives "entity.minecraft.villager.farmer", and
     * "mod:smith" gives "entity.minecraft.villager.mod.smith". A null key or any failure gives the
     * unknown-merchant text.
     */
    private static ITextComponent professionName(VillagerData data) {
        try {
            ResourceLocation key = Registry.field_218370_L.func_177774_c(data.func_221130_b());
            if (key != null) {
                String suffix = "minecraft".equals(key.func_110624_b()) ? key.func_110623_a()
                        : key.func_110624_b() + "." + key.func_110623_a();
                return new TranslationTextComponent("entity.minecraft.villager." + suffix);
            }
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Translation fallback below.
        }
        return new TranslationTextComponent("villagertradefavorites.merchant.unknown");
    }

    /**
     * Each context owns its own `sessionFavorites`, so non-persistent favorites last only as long
     * as the context object.
     */
    public static final class MerchantContext {
        private final String scopeKey;
        private final String merchantKey;
        private final ITextComponent profession;
        private final boolean persistent;
        private final Set<String> sessionFavorites = new LinkedHashSet<>();

        private MerchantContext(String scopeKey, String merchantKey, ITextComponent profession,
                boolean persistent) {
            this.scopeKey = scopeKey;
            this.merchantKey = merchantKey;
            this.profession = profession;
            this.persistent = persistent;
        }

        public ITextComponent profession() {
            return profession;
        }

        public boolean persistent() {
            return persistent;
        }
    }

    /**
     * Immutable snapshot taken by `capture`; `resolveMerchant` compares its fields against the
     * live world.
     */
    private static final class PendingMerchant {
        private final long capturedAtMillis;
        private final String scopeKey;
        private final String dimension;
        private final int entityId;
        private final UUID uuid;
        private final double x;
        private final double y;
        private final double z;
        private final ITextComponent profession;

        private PendingMerchant(long capturedAtMillis, String scopeKey, String dimension,
                int entityId, UUID uuid, double x, double y, double z, ITextComponent profession) {
            this.capturedAtMillis = capturedAtMillis;
            this.scopeKey = scopeKey;
            this.dimension = dimension;
            this.entityId = entityId;
            this.uuid = uuid;
            this.x = x;
            this.y = y;
            this.z = z;
            this.profession = profession;
        }
    }
}
