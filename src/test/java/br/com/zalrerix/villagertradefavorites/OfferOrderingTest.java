/*
 * Tests the pure helpers behind the trade list without files or the game. DisplayOrder is checked
 * in its three modes, and OfferKeys on how it numbers repeated fingerprints. TradeFingerprint is
 * checked on keeping its parts apart, and CanonicalJson on sorting keys inside nested objects and
 * arrays.
 */
package br.com.zalrerix.villagertradefavorites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OfferOrderingTest {
    @Test
    void displayOrderModes() {
        List<String> keys = List.of("a", "b", "c", "d");
        Set<String> favorites = Set.of("b", "d");
        // The favorites b and d sit at indices 1 and 3; with both flags off, the server order 0 to
        // 3 is kept.
        assertEquals(List.of(0, 1, 2, 3), DisplayOrder.create(keys, favorites, false, false));
        assertEquals(List.of(1, 3, 0, 2), DisplayOrder.create(keys, favorites, true, false));
        // onlyFavorites returns just the starred indices, whatever favoritesFirst says.
        assertEquals(List.of(1, 3), DisplayOrder.create(keys, favorites, true, true));
    }

    @Test
    void repeatedFingerprintsGetUniqueKeys() {
        // The "x" between the repeats does not reset the count, so the third "abc" still becomes
        // "abc#3".
        assertEquals(List.of("abc", "x", "abc#2", "abc#3"), OfferKeys.disambiguate(List.of("abc", "x", "abc", "abc")));
        // An input that already looks like a numbered key keeps it, and the repeat moves on.
        assertEquals(List.of("a", "a#3", "a#2"), OfferKeys.disambiguate(List.of("a", "a", "a#2")));
    }

    @Test
    void fingerprintSeparatesParts() {
        String key = TradeFingerprint.fromOfferParts("ab", "c", "", 1, 2, 3, true);
        assertEquals(64, key.length());
        assertEquals(key, TradeFingerprint.fromOfferParts("ab", "c", "", 1, 2, 3, true));
        assertNotEquals(key, TradeFingerprint.fromOfferParts("a", "bc", "", 1, 2, 3, true));
        // The numbers 1, 2, 3 and 12, 3, 3 are written as "1;2;3" and "12;3;3", so moving a digit
        // across a separator changes the key.
        assertNotEquals(key, TradeFingerprint.fromOfferParts("ab", "c", "", 12, 3, 3, true));
    }

    @Test
    void canonicalJsonSortsKeysAtEveryDepth() {
        // The value holds an escaped quote, "a" is null, and the object inside the array has its
        // keys out of order.
        String json = "{\"b\":{\"z\":1,\"y\":[{\"d\":2,\"c\":\"q\\\"\"}]},\"a\":null}";
        assertEquals("{\"a\":null,\"b\":{\"y\":[{\"c\":\"q\\\"\",\"d\":2}],\"z\":1}}",
                CanonicalJson.write(JsonParser.parseString(json)));
    }
}
