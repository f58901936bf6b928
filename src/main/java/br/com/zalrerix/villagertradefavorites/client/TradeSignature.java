/*
 * Turns a merchant's offer list into one string key per offer, in offer order, from which the same
 * trade can be recognised across screen openings. Costs and result are encoded through their
 * codecs into canonical JSON, using registry-aware ops when a client level exists.
 * TradeFingerprint combines them with the offer's policy values, and the whole list is passed
 * through OfferKeys.disambiguate before returning. Each step that can fail falls back to a coarser
 * description instead of throwing.
 */
package br.com.zalrerix.villagertradefavorites.client;

import br.com.zalrerix.villagertradefavorites.CanonicalJson;
import br.com.zalrerix.villagertradefavorites.OfferKeys;
import br.com.zalrerix.villagertradefavorites.TradeFingerprint;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class TradeSignature {
    private TradeSignature() {
    }

    public static List<String> createKeys(MerchantOffers offers) {
        Minecraft minecraft = Minecraft.getInstance();
        DynamicOps<JsonElement> ops = JsonOps.INSTANCE;
        try {
            // With no level loaded, plain JsonOps are kept, so values needing registry context may
            // fail to encode and take their fallbacks.
            if (minecraft.level != null) {
                ops = RegistryOps.create(JsonOps.INSTANCE, minecraft.level.registryAccess());
            }
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Without registry access, plain JSON ops are used for encoding.
        }

        List<String> fingerprints = new ArrayList<>(offers.size());
        for (MerchantOffer offer : offers) {
            // Guard each offer so one unreadable offer cannot prevent the rest from being keyed.
            fingerprints.add(safeFingerprint(offer, ops));
        }
        return OfferKeys.disambiguate(fingerprints);
    }

    private static String safeFingerprint(MerchantOffer offer, DynamicOps<JsonElement> ops) {
        try {
            return fingerprint(offer, ops);
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // A null offer can reach this branch; its key then uses "null" as the type and zero or
            // false for every policy value.
            String offerType = offer == null ? "null" : offer.getClass().getName();
            // When item contents cannot be read, key the offer by its class and policy values.
            return TradeFingerprint.fromOfferParts(
                    "unreadable-offer:" + offerType,
                    "",
                    "",
                    safePolicyValue(offer, 0),
                    safePolicyValue(offer, 1),
                    safePolicyValue(offer, 2),
                    safeRewardExperience(offer));
        }
    }

    /**
     * Needs a non-null offer; any exception here is caught by safeFingerprint.
     */
    private static String fingerprint(MerchantOffer offer, DynamicOps<JsonElement> ops) {
        var costA = offer.getItemCostA();
        String costAJson = encodeOrFallback(ItemCost.CODEC, costA, ops, () -> fallbackCost(costA));

        Optional<ItemCost> costB = offer.getItemCostB();
        // An absent second cost contributes an empty string rather than being encoded.
        String costBJson = costB.map(cost -> encodeOrFallback(ItemCost.CODEC, cost, ops, () -> fallbackCost(cost)))
                .orElse("");

        var result = offer.getResult();
        String resultJson = encodeOrFallback(ItemStack.CODEC, result, ops, () -> fallbackStack(result));

        // These fields define the offer's identity; demand, current uses and special price are left out.
        return TradeFingerprint.fromOfferParts(
                costAJson,
                costBJson,
                resultJson,
                offer.getMaxUses(),
                offer.getXp(),
                Float.floatToIntBits(offer.getPriceMultiplier()),
                offer.shouldRewardExp());
    }

    /**
     * Three tiers: canonical codec JSON; then the fallback supplier; then a marker naming only the
     * value's class. An encode that returns an error result without throwing also drops to the
     * fallback.
     */
    private static <T> String encodeOrFallback(
            Codec<T> codec,
            T value,
            DynamicOps<JsonElement> ops,
            Supplier<String> fallback) {
        try {
            Optional<JsonElement> encoded = codec.encodeStart(ops, value).result();
            if (encoded.isPresent()) {
                return CanonicalJson.write(encoded.get());
            }
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Codec failed; use the fallback description below.
        }
        try {
            return fallback.get();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Use a deterministic marker instead of calling toString on the unreadable value.
            return "unserializable:" + (value == null ? "null" : value.getClass().getName());
        }
    }

    /**
     * Joins the item's registry id (or "unregistered"), the count and the components' string form
     * with '#', giving for example an id, then "#3#", then the components for a cost of three
     * items.
     */
    private static String fallbackCost(ItemCost cost) {
        String item = cost.item().unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unregistered");
        return item + "#" + cost.count() + "#" + cost.components();
    }

    /**
     * Uses the item registry key, stack count and component patch; if any of that throws, the
     * catch uses the description id and count only.
     */
    private static String fallbackStack(ItemStack stack) {
        try {
            return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "#" + stack.getCount()
                    + "#" + stack.getComponentsPatch();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Fall back to the item's description id and count only.
            return stack.getItem().getDescriptionId() + "#" + stack.getCount();
        }
    }

    /**
     * part picks the value: 0 is max uses, 1 is xp, anything else is the price multiplier's bits.
     * A null offer or a throwing getter yields 0.
     */
    private static int safePolicyValue(MerchantOffer offer, int part) {
        try {
            if (offer == null) return 0;
            return switch (part) {
                case 0 -> offer.getMaxUses();
                case 1 -> offer.getXp();
                default -> Float.floatToIntBits(offer.getPriceMultiplier());
            };
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            return 0;
        }
    }

    /**
     * Null or failing offers count as not rewarding experience.
     */
    private static boolean safeRewardExperience(MerchantOffer offer) {
        try {
            return offer != null && offer.shouldRewardExp();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            return false;
        }
    }
}
