/*
 * Reduces a merchant offer to a fingerprint built from three item stacks, maximum uses,
 * experience, price-multiplier bits and the reward flag, all passed to
 * `TradeFingerprint.fromOfferParts`. Each offer getter is wrapped so that a failing part becomes
 * an empty stack, 0 or false instead of aborting. Stacks are written to NBT and rendered by
 * `canonicalTag` with sorted keys, type ids and length prefixes, so equal content always yields
 * the same text.
 */
package br.com.zalrerix.villagertradefavorites.client16;

import br.com.zalrerix.villagertradefavorites.TradeFingerprint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.item.MerchantOffer;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.INBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

/** Canonicalizes a vanilla offer's economic parts into a stable identity. */
public final class OfferCodec16 {
    /**
     * Deeper nesting throws in `canonicalTag`; `canonicalStack` catches that and uses its fallback
     * text.
     */
    private static final int MAX_NBT_DEPTH = 512;

    private OfferCodec16() {
    }

    public static String fingerprint(MerchantOffer offer) {
        String buyA = canonicalStack(safeStack(offer, 0));
        String buyB = canonicalStack(safeStack(offer, 1));
        String sell = canonicalStack(safeStack(offer, 2));
        int maxUses = safeInt(offer, 0);
        int xp = safeInt(offer, 1);
        // The float multiplier is passed as raw bits so the exact value is kept in an int.
        int priceMultiplierBits = safeInt(offer, 2);
        boolean rewardExperience = safeRewardExperience(offer);
        return TradeFingerprint.fromOfferParts(buyA, buyB, sell, maxUses, xp,
                priceMultiplierBits, rewardExperience);
    }

    private static ItemStack safeStack(MerchantOffer offer, int part) {
        try {
            if (part == 0) {
                return offer.func_222218_a();
            }
            if (part == 1) {
                return offer.func_222202_c();
            }
            return offer.func_222200_d();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            // A malformed offer part falls back to an empty stack.
            return ItemStack.field_190927_a;
        }
    }

    private static int safeInt(MerchantOffer offer, int part) {
        try {
            if (part == 0) {
                return offer.func_222214_i();
            }
            if (part == 1) {
                return offer.func_222210_n();
            }
            return Float.floatToIntBits(offer.func_222211_m());
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            return 0;
        }
    }

    private static boolean safeRewardExperience(MerchantOffer offer) {
        try {
            return offer.func_222221_q();
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            return false;
        }
    }

    /**
     * If serialization or rendering fails, the fallback uses only the registry key and the count.
     * Two stacks that differ only in their tags then give the same text. If even that fails, a
     * fixed string is returned.
     */
    private static String canonicalStack(ItemStack stack) {
        try {
            return canonicalTag(stack.func_77955_b(new CompoundNBT()), 0);
        } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            try {
                ResourceLocation key = Registry.field_212630_s.func_177774_c(stack.func_77973_b());
                return "fallback:" + key + ":" + stack.func_190916_E();
            } catch (RuntimeException | LinkageError | StackOverflowError ignoredAgain) {
                return "fallback:unserializable";
            }
        }
    }

    /** Tag type ids and length prefixes keep different tags from producing the same text. */
    private static String canonicalTag(INBT tag, int depth) {
        if (tag == null) {
            return "null";
        }
        if (depth > MAX_NBT_DEPTH) {
            throw new IllegalArgumentException("NBT nesting exceeds the vanilla maximum");
        }
        if (tag instanceof CompoundNBT) {
            CompoundNBT compound = (CompoundNBT) tag;
            List<String> names = new ArrayList<>(compound.func_150296_c());
            // Sorting makes the text independent of the order in which the keys were inserted.
            Collections.sort(names);
            StringBuilder result = new StringBuilder("10{");
            for (String name : names) {
                // Each key is prefixed by its length, so a key "ab" becomes "2:ab=". A key that
                // contains '=' or ';' therefore cannot be mistaken for a boundary.
                result.append(name.length()).append(':').append(name).append('=');
                result.append(canonicalTag(compound.func_74781_a(name), depth + 1)).append(';');
            }
            return result.append('}').toString();
        }
        if (tag instanceof ListNBT) {
            ListNBT list = (ListNBT) tag;
            // The element count is written before the elements, so lists of different sizes cannot
            // merge into the same text.
            StringBuilder result = new StringBuilder("9[").append(list.size()).append(':');
            for (int index = 0; index < list.size(); index++) {
                result.append(canonicalTag(list.get(index), depth + 1)).append(';');
            }
            return result.append(']').toString();
        }
        String value = tag.toString();
        // Any other tag becomes its type id, its text length and its text; for example, type id 8
        // with 4-character text gives "8:4:" followed by that text.
        return tag.func_74732_a() + ":" + value.length() + ":" + value;
    }
}
