/*
 * Links a merchant the player targets to the trade screen that opens next, and stores favorite
 * offers per merchant. capture keeps a snapshot of a targeted Merchant in the single
 * pendingMerchant slot. resolveMerchant consumes that slot and returns a persistent
 * MerchantContext keyed by UUID when the snapshot is fresh, in the same scope and dimension,
 * nearby and still the same entity; otherwise it returns a throwaway session context. favorites,
 * isFavorite and toggle send persistent contexts to the FavoriteRepository once initialize has
 * run, and all other contexts to their own in-memory set. The public static methods synchronize on
 * the class, so capture and resolve never interleave.
 */
package br.com.zalrerix.villagertradefavorites.client20;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Coordinates short-lived entity capture and durable, client-only persistence.
 */
public final class ClientState20 {
    /**
     * Maximum age in milliseconds of a capture that resolveMerchant accepts. A capture at t=10000
     * resolved at t=11500 (age 1500) passes; one resolved at t=12500 (age 2500) falls back to a
     * session context.
     */
    private static final long CAPTURE_TTL_MILLIS = 2000L;
    /**
     * Upper bound for both distance checks in resolveMerchant. Read as a squared distance, 256 is
     * a radius of 16 blocks.
     */
    private static final double MAX_CAPTURE_DISTANCE_SQR = 256.0D;
    /**
     * Scope key of every non-persistent context, shared by all of them; their merchant keys still
     * differ.
     */
    private static final String UNRESOLVED_SCOPE = "session-unresolved";

    /**
     * Null until initialize runs. config and the favorites methods check for null and fall back to
     * defaults or per-context sets.
     */
    private static FavoriteRepository repository;
    /**
     * Single-slot capture. Each capture overwrites it and resolveMerchant empties it, so only the
     * newest target can be matched and each capture is matched at most once.
     */
    private static PendingMerchant pendingMerchant;

    private ClientState20() {
    }

    /**
     * Initializes durable state under the provided client configuration directory.
     */
    public static synchronized void initialize(final Path configDirectory) {
        // Only the first call opens a repository; later calls keep it, even when given another
        // directory.
        if (repository == null) {
            repository = FavoriteRepository.open(configDirectory);
        }
    }

    /**
     * Captures a merchant entity targeted on the client so the next trade screen can be matched to it.
     */
    public static synchronized void capture(final Player player, final Entity target) {
        // Returns without touching the pending slot, so an earlier capture survives, when either
        // argument is null, the target is not a Merchant, or the player's level has f_46443_
        // false.
        if (player == null || target == null || !(target instanceof Merchant)
                || !player.m_9236_().f_46443_) {
            return;
        }
        final String scope = scopeKey();
        final String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Non-villager merchants keep the target's own m_5446_ component; villagers get a
        // translatable key built from their profession instead.
        Component profession = target.m_5446_();
        if (target instanceof Villager villager) {
            profession = professionName(villager.m_7141_());
        }
        // resolveMerchant compares this scope, dimension, position and UUID snapshot against the
        // world when the screen opens.
        pendingMerchant = new PendingMerchant(
                System.currentTimeMillis(),
                scope,
                dimension,
                target.m_19879_(),
                target.m_20148_(),
                target.m_20185_(),
                target.m_20186_(),
                target.m_20189_(),
                profession);
    }

    /**
     * Resolves the captured merchant while it remains the newest recent target in the same scope.
     */
    public static synchronized MerchantContext resolveMerchant() {
        final Minecraft minecraft = Minecraft.m_91087_();
        final PendingMerchant candidate = pendingMerchant;
        // Cleared before any check, so a failed or stale capture cannot be reused by a later
        // screen.
        pendingMerchant = null;
        // With no capture, or no player or level, there is nothing to verify, so favorites stay in
        // an unshared session context.
        if (candidate == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return sessionMerchant(Component.m_237115_("villagertradefavorites.merchant.unknown"));
        }

        // A negative age, as after the system clock moves backwards, fails the age >= 0 test below
        // instead of counting as fresh.
        final long age = System.currentTimeMillis() - candidate.capturedAtMillis;
        // Looks the entity up by its numeric id; the UUID comparison then guards against that id
        // now belonging to a different entity.
        final Entity current = minecraft.f_91073_.m_6815_(candidate.entityId);
        // Every condition must hold: same scope and dimension as at capture, m_20275_ of the
        // captured position and m_20280_ of the live entity both within MAX_CAPTURE_DISTANCE_SQR,
        // and the entity still a Merchant with the captured UUID.
        final boolean valid = age >= 0L
                && age <= CAPTURE_TTL_MILLIS
                && candidate.scopeKey.equals(scopeKey())
                && candidate.dimension.equals(minecraft.f_91073_.m_46472_().m_135782_().toString())
                && minecraft.f_91074_.m_20275_(candidate.x, candidate.y, candidate.z) <= MAX_CAPTURE_DISTANCE_SQR
                && current instanceof Merchant
                && candidate.uuid.equals(current.m_20148_())
                && minecraft.f_91074_.m_20280_(current) <= MAX_CAPTURE_DISTANCE_SQR;
        if (valid) {
            // Keying by UUID makes the same merchant map to the same repository entry on every
            // later visit within this scope.
            return new MerchantContext(
                    candidate.scopeKey,
                    "entity:" + candidate.uuid,
                    candidate.profession,
                    true);
        }
        return sessionMerchant(Component.m_237115_("villagertradefavorites.merchant.unknown"));
    }

    /**
     * Clears the transient capture as part of leaving the active world session.
     */
    public static synchronized void clearTransientState() {
        pendingMerchant = null;
    }

    /**
     * Returns the client configuration. Defaults are used before initialization.
     */
    public static synchronized ClientConfig config() {
        return repository == null ? ClientConfig.defaults() : repository.config();
    }

    /**
     * Returns the current favorites for the context.
     */
    public static synchronized Set<String> favorites(final MerchantContext context) {
        // A null context has no favorites and gets an immutable empty set.
        if (context == null) {
            return Collections.emptySet();
        }
        // A persistent context created before initialize falls through to its in-memory set, so
        // its favorites end with the context object.
        if (context.persistent && repository != null) {
            return repository.favorites(context.scopeKey, context.merchantKey);
        }
        // Returns a copy, so callers can change the result without altering the context's stored
        // favorites.
        return new LinkedHashSet<>(context.sessionFavorites);
    }

    /**
     * Returns true when the offer is currently marked in the context.
     */
    public static synchronized boolean isFavorite(
            final MerchantContext context,
            final String offerKey) {
        if (context == null || offerKey == null) {
            return false;
        }
        if (context.persistent && repository != null) {
            return repository.isFavorite(context.scopeKey, context.merchantKey, offerKey);
        }
        return context.sessionFavorites.contains(offerKey);
    }

    /**
     * Toggles favorite state, persisting it for persistent contexts.
     *
     * @return true when the offer is favorite after the click
     */
    public static synchronized boolean toggle(final MerchantContext context, final String offerKey) {
        if (context == null || offerKey == null) {
            return false;
        }
        if (context.persistent && repository != null) {
            return repository.toggle(context.scopeKey, context.merchantKey, offerKey);
        }
        // Set.remove reports whether the key was present. An existing favorite is removed and
        // false returned; otherwise the key is added and true returned, so two toggles of "x"
        // yield true, then false.
        if (context.sessionFavorites.remove(offerKey)) {
            return false;
        }
        context.sessionFavorites.add(offerKey);
        return true;
    }

    /**
     * A fresh random UUID per call means two unresolved screens never share favorites, even though
     * they share UNRESOLVED_SCOPE.
     */
    private static MerchantContext sessionMerchant(final Component unknownProfession) {
        return new MerchantContext(
                UNRESOLVED_SCOPE,
                "session:" + UUID.randomUUID(),
                unknownProfession,
                false);
    }

    /**
     * Identifies the active integrated or remote session without exposing its raw identity.
     */
    private static String scopeKey() {
        final Minecraft minecraft = Minecraft.m_91087_();
        String kind;
        String raw;
        // Single-player is keyed by the normalized absolute path from m_129843_, multiplayer by
        // the trimmed, lower-cased f_105363_ string or else by the lower-cased text of
        // m_91403_().m_104910_().m_129523_(), and anything else by a fixed marker.
        try {
            if (minecraft.m_91092_() != null) {
                kind = "sp";
                raw = minecraft.m_91092_().m_129843_(LevelResource.f_78182_)
                        .toAbsolutePath().normalize().toString();
            } else {
                final ServerData server = minecraft.m_91089_();
                // Trimming and lower-casing make entries that differ only in case or surrounding
                // spaces share one scope; blank entries fall through to the connection lookup.
                if (server != null && server.f_105363_ != null && !server.f_105363_.trim().isEmpty()) {
                    kind = "mp";
                    raw = server.f_105363_.trim().toLowerCase(Locale.ROOT);
                } else if (minecraft.m_91403_() != null) {
                    kind = "mp";
                    raw = String.valueOf(minecraft.m_91403_().m_104910_().m_129523_())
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
        // The newline keeps kind and raw apart inside the hashed text, and the plain kind prefix
        // stays readable, e.g. "sp:" followed by the hash for a single-player path.
        return kind + ":" + Hashing.sha256Hex(kind + '\n' + raw);
    }

    private static Component professionName(final VillagerData data) {
        try {
            // A key in the minecraft namespace drops it, so minecraft:farmer gives
            // entity.minecraft.villager.farmer; other namespaces stay, so mymod:smith gives
            // entity.minecraft.villager.mymod.smith.
            final ResourceLocation key = BuiltInRegistries.f_256735_.m_7981_(data.m_35571_());
            if (key != null) {
                final String suffix = "minecraft".equals(key.m_135827_())
                        ? key.m_135815_()
                        : key.m_135827_() + '.' + key.m_135815_();
                return Component.m_237115_("entity.minecraft.villager." + suffix);
            }
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Falls through to the unknown-profession key.
        }
        // Reached when the registry has no key for the profession or the lookup failed.
        return Component.m_237115_("villagertradefavorites.merchant.unknown");
    }

    /**
     * Shared state for one merchant session.
     */
    public static final class MerchantContext {
        private final String scopeKey;
        private final String merchantKey;
        private final Component profession;
        /**
         * True only for contexts built by a successful resolveMerchant; decides whether the
         * favorites methods use the repository.
         */
        private final boolean persistent;
        /**
         * Holds favorites for a non-persistent context, or for a persistent one when no repository
         * exists. They last only as long as this object and keep insertion order.
         */
        private final Set<String> sessionFavorites = new LinkedHashSet<>();

        private MerchantContext(
                final String scopeKey,
                final String merchantKey,
                final Component profession,
                final boolean persistent) {
            this.scopeKey = scopeKey;
            this.merchantKey = merchantKey;
            this.profession = profession;
            this.persistent = persistent;
        }

        /** Returns the merchant's profession or display name. */
        public Component profession() {
            return this.profession;
        }

        /** Returns whether favorites belong to a concrete merchant entity. */
        public boolean persistent() {
            return this.persistent;
        }
    }

    /**
     * Immutable snapshot of a captured merchant, read at most once by resolveMerchant.
     */
    private static final class PendingMerchant {
        private final long capturedAtMillis;
        private final String scopeKey;
        private final String dimension;
        private final int entityId;
        private final UUID uuid;
        /**
         * Position at capture time, checked against the player on resolve; the live entity's
         * distance is checked separately.
         */
        private final double x;
        private final double y;
        private final double z;
        private final Component profession;

        private PendingMerchant(
                final long capturedAtMillis,
                final String scopeKey,
                final String dimension,
                final int entityId,
                final UUID uuid,
                final double x,
                final double y,
                final double z,
                final Component profession) {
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
