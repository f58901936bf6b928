package br.com.zalrerix.villagertradefavorites;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Decides the order in which a merchant's offers are shown.
 */
public final class DisplayOrder {
    private DisplayOrder() {
    }

    /**
     * Returns a new list of indices into keys, in view order. With onlyFavorites, only the starred
     * indices are returned; otherwise with favoritesFirst, the starred indices come before the
     * rest; otherwise the server's order is kept. Each group keeps the server's order.
     */
    public static List<Integer> create(
            List<String> keys,
            Set<String> favorites,
            boolean favoritesFirst,
            boolean onlyFavorites) {
        List<Integer> starred = new ArrayList<>();
        List<Integer> rest = new ArrayList<>();
        List<Integer> all = new ArrayList<>(keys.size());
        for (int index = 0; index < keys.size(); index++) {
            (favorites.contains(keys.get(index)) ? starred : rest).add(index);
            all.add(index);
        }
        if (onlyFavorites) return starred;
        if (!favoritesFirst) return all;
        starred.addAll(rest);
        return starred;
    }
}
