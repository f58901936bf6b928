/*
 * Turns a merchant offer into a fingerprint string that stays equal for offers with identical slot
 * stacks and trade fields. fingerprint reads the three slot stacks, the m_45373_ and m_45379_
 * ints, the raw bits of the m_45378_ float and the m_45383_ flag. Each read goes through a guarded
 * reader that substitutes an empty stack, zero or false when it fails, and the parts then go to
 * TradeFingerprint.fromOfferParts. Stacks are serialized to NBT and encoded by canonicalTag with
 * sorted compound keys and length prefixes, so key order does not matter and boundaries stay
 * unambiguous.
 */
package br.com.zalrerix.villagertradefavorites.client20;

import br.com.zalrerix.villagertradefavorites.TradeFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Canonicalizes merchant offers from the three trade slot stacks and trade fields.
 */
public final class OfferCodec20 {
    /**
     * Deepest nesting canonicalTag accepts. Depth starts at 0 for the stack's root, so a 513th
     * nested level throws and canonicalStack falls back.
     */
    private static final int MAX_NBT_DEPTH = 512;

    private OfferCodec20() {
    }

    /**
     * Returns a deterministic fingerprint for the complete semantic trade state.
     */
    public static String fingerprint(final MerchantOffer offer) {
        // A null offer makes each read throw NullPointerException, which the guards catch, giving
        // empty stacks, zeros and false.
        final String costA = canonicalStack(safeStack(offer, 0));
        final String costB = canonicalStack(safeStack(offer, 1));
        final String result = canonicalStack(safeStack(offer, 2));
        final int maxUses = safeInt(offer, 0);
        final int xp = safeInt(offer, 1);
        // floatToIntBits compares the exact float bit pattern instead of a formatted decimal.
        final int priceMultiplierBits = safeInt(offer, 2);
        final boolean rewardExperience = safeRewardExperience(offer);
        return TradeFingerprint.fromOfferParts(
                costA,
                costB,
                result,
                maxUses,
                xp,
                priceMultiplierBits,
                rewardExperience);
    }

    /**
     * Parts 0 and 1 select the first two slots; any other value reads the third.
     */
    private static ItemStack safeStack(final MerchantOffer offer, final int part) {
        try {
            if (part == 0) {
                return offer.m_45352_();
            }
            if (part == 1) {
                return offer.m_45364_();
            }
            return offer.m_45368_();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Unreadable stacks are treated as empty.
            return ItemStack.f_41583_;
        }
    }

    private static int safeInt(final MerchantOffer offer, final int part) {
        try {
            if (part == 0) {
                return offer.m_45373_();
            }
            if (part == 1) {
                return offer.m_45379_();
            }
            return Float.floatToIntBits(offer.m_45378_());
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Unreadable values count as zero.
            return 0;
        }
    }

    private static boolean safeRewardExperience(final MerchantOffer offer) {
        try {
            return offer.m_45383_();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            return false;
        }
    }

    private static String canonicalStack(final ItemStack stack) {
        try {
            // Serializes into a fresh CompoundTag and encodes that; the depth limit's exception
            // lands in the catch below.
            return canonicalTag(stack.m_41739_(new CompoundTag()), 0);
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // Fall back to item identity and count when the stack cannot be serialized.
            try {
                final ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                return "fallback:" + key + ":" + stack.m_41613_();
            } catch (RuntimeException | LinkageError | StackOverflowError ignoredAgain) {
                return "fallback:unserializable";
            }
        }
    }

    /**
     * Encodes a tag deterministically.
     * Compound keys are sorted; list order and string contents are preserved.
     */
    private static String canonicalTag(final Tag tag, final int depth) {
        // A null child encodes as the literal null, so a missing tag still holds its position.
        if (tag == null) {
            return "null";
        }
        if (depth > MAX_NBT_DEPTH) {
            throw new IllegalArgumentException("NBT nesting exceeds the vanilla maximum");
        }
        if (tag instanceof CompoundTag compound) {
            // Sorting the key names makes the output independent of the compound's own iteration
            // order.
            final List<String> names = new ArrayList<>(compound.m_128431_());
            Collections.sort(names);
            final StringBuilder result = new StringBuilder("10{");
            for (final String name : names) {
                // Each entry is written as length:name=value;, so a key holding = or ; cannot
                // shift the boundaries. For example, key ab with a leaf of type T and text xy
                // gives 2:ab=T:2:xy;.
                result.append(name.length()).append(':').append(name).append('=');
                result.append(canonicalTag(compound.m_128423_(name), depth + 1)).append(';');
            }
            return result.append('}').toString();
        }
        if (tag instanceof ListTag list) {
            // Lists keep element order and record their size before the elements.
            final StringBuilder result = new StringBuilder("9[").append(list.size()).append(':');
            for (int index = 0; index < list.size(); index++) {
                result.append(canonicalTag(list.get(index), depth + 1)).append(';');
            }
            return result.append(']').toString();
        }
        final String value = tag.toString();
        // A leaf becomes its m_7060_ value, text length and text, so leaves of different types
        // with equal text stay distinct.
        return tag.m_7060_() + ":" + value.length() + ":" + value;
    }
}
