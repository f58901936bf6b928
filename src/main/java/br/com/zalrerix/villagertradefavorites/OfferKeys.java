package br.com.zalrerix.villagertradefavorites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Makes one key per offer when a merchant sells the same trade more than once.
 */
public final class OfferKeys {
    private static final char SEPARATOR = '#';

    private OfferKeys() {
    }

    /**
     * The result has the same size and order as fingerprints, with every key unique. The first
     * occurrence keeps its fingerprint and each repeat gets its occurrence number, so "abc" three
     * times gives "abc", "abc#2", "abc#3".
     */
    public static List<String> disambiguate(List<String> fingerprints) {
        // Every input is reserved up front, so a numbered key never takes a value that another
        // input keeps as its own, wherever that input comes in the list.
        Set<String> taken = new HashSet<>(fingerprints);
        Map<String, Integer> occurrences = new HashMap<>();
        List<String> keys = new ArrayList<>(fingerprints.size());
        for (String fingerprint : fingerprints) {
            int occurrence = occurrences.merge(fingerprint, 1, Integer::sum);
            if (occurrence == 1) {
                keys.add(fingerprint);
                continue;
            }
            String key = fingerprint + SEPARATOR + occurrence;
            // For example, inputs "a", "a#2", "a" give "a", "a#2", "a#3".
            while (!taken.add(key)) {
                occurrence++;
                key = fingerprint + SEPARATOR + occurrence;
            }
            occurrences.put(fingerprint, occurrence);
            keys.add(key);
        }
        return keys;
    }
}
