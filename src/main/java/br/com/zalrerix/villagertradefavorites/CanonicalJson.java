package br.com.zalrerix.villagertradefavorites;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.TreeSet;

/**
 * Writes JSON so that equal trees always give equal text, whatever order their keys were added in.
 */
public final class CanonicalJson {
    private CanonicalJson() {
    }

    /**
     * Writes compact JSON with every object's keys sorted, at every depth. Array elements keep
     * their order.
     */
    public static String write(JsonElement element) {
        // Gson keeps an object's keys in insertion order, so a copy built in sorted order is
        // written sorted. Gson itself does the escaping and number formatting.
        return sorted(element).toString();
    }

    private static JsonElement sorted(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject source = element.getAsJsonObject();
            JsonObject copy = new JsonObject();
            for (String key : new TreeSet<>(source.keySet())) {
                copy.add(key, sorted(source.get(key)));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(sorted(item));
            }
            return copy;
        }
        // Primitives and null have no keys to sort.
        return element;
    }
}
