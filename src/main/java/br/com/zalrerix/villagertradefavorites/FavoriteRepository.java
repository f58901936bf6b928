package br.com.zalrerix.villagertradefavorites;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds the player's settings and starred offers, read from and written to the config folder.
 * Starred offers are grouped by scope key (a world or server), then by merchant key.
 */
public final class FavoriteRepository {
    private static final String SETTINGS_FILE = "settings.json";
    private static final String FAVORITES_FILE = "favorites.json";
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().create();

    private final Path favoritesFile;
    private final ClientConfig config;
    /**
     * Scope to merchant to offer keys. Empty sets and maps are removed, so the file holds only
     * stars.
     */
    private final Map<String, Map<String, Set<String>>> scopes;

    private FavoriteRepository(Path favoritesFile, ClientConfig config, Map<String, Map<String, Set<String>>> scopes) {
        this.favoritesFile = favoritesFile;
        this.config = config;
        this.scopes = scopes;
    }

    /**
     * Creates the folder and reads both files from it. Nothing here throws: open runs in an event
     * handler outside any catch, so unreadable files give the defaults and no stars.
     */
    public static FavoriteRepository open(Path configDirectory) {
        try {
            Files.createDirectories(configDirectory);
        } catch (IOException | RuntimeException ignored) {
            // The reads below then find no files, and the writes fail quietly.
        }
        ClientConfig config = readSettings(configDirectory.resolve(SETTINGS_FILE));
        Path favoritesFile = configDirectory.resolve(FAVORITES_FILE);
        return new FavoriteRepository(favoritesFile, config, readFavorites(favoritesFile));
    }

    public ClientConfig config() {
        return config;
    }

    /**
     * Returns a copy of the merchant's starred offer keys, empty when there are none.
     */
    public Set<String> favorites(String scope, String merchant) {
        return new HashSet<>(offers(scope, merchant));
    }

    public boolean isFavorite(String scope, String merchant, String offerKey) {
        return offers(scope, merchant).contains(offerKey);
    }

    /**
     * Stars or unstars the offer and writes the stars file at once. Returns true when the offer is
     * starred after the call.
     */
    public boolean toggle(String scope, String merchant, String offerKey) {
        Map<String, Set<String>> merchants = scopes.computeIfAbsent(scope, key -> new TreeMap<>());
        Set<String> offers = merchants.computeIfAbsent(merchant, key -> new TreeSet<>());
        boolean starred = offers.add(offerKey);
        if (!starred) offers.remove(offerKey);
        if (offers.isEmpty()) merchants.remove(merchant);
        if (merchants.isEmpty()) scopes.remove(scope);
        writeFavorites();
        return starred;
    }

    private Set<String> offers(String scope, String merchant) {
        return scopes.getOrDefault(scope, Map.of()).getOrDefault(merchant, Set.of());
    }

    /**
     * A missing key, or a value other than true or false, gives that switch's default. A file that
     * is not a JSON object gives all defaults. An absent file is written with the defaults so that
     * the player can edit it.
     */
    private static ClientConfig readSettings(Path file) {
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            return new ClientConfig(
                    setting(json, "favoritesFirst"),
                    setting(json, "enableFavoritesFilter"),
                    setting(json, "highlightFavorites"),
                    setting(json, "showStockInformation"),
                    setting(json, "showVillagerInformation"),
                    setting(json, "showRestockInformation"));
        } catch (NoSuchFileException absent) {
            writeQuietly(file, PRETTY.toJson(settingsJson(ClientConfig.defaults())));
            return ClientConfig.defaults();
        } catch (IOException | RuntimeException unreadable) {
            return ClientConfig.defaults();
        }
    }

    /**
     * Every switch defaults to true.
     */
    private static boolean setting(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) return true;
        return value.getAsBoolean();
    }

    private static JsonObject settingsJson(ClientConfig config) {
        // The names match ClientConfig's accessors, which are the names readSettings looks for.
        JsonObject json = new JsonObject();
        json.addProperty("favoritesFirst", config.favoritesFirst());
        json.addProperty("enableFavoritesFilter", config.enableFavoritesFilter());
        json.addProperty("highlightFavorites", config.highlightFavorites());
        json.addProperty("showStockInformation", config.showStockInformation());
        json.addProperty("showVillagerInformation", config.showVillagerInformation());
        json.addProperty("showRestockInformation", config.showRestockInformation());
        return json;
    }

    /**
     * The file has the form {"scope": {"merchant": ["offerKey", ...]}}. An absent or unreadable
     * file gives no stars.
     */
    private static Map<String, Map<String, Set<String>>> readFavorites(Path file) {
        Map<String, Map<String, Set<String>>> scopes = new TreeMap<>();
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> scope : root.entrySet()) {
                for (Map.Entry<String, JsonElement> merchant : scope.getValue().getAsJsonObject().entrySet()) {
                    Set<String> offers = new TreeSet<>();
                    for (JsonElement offer : merchant.getValue().getAsJsonArray()) {
                        offers.add(offer.getAsString());
                    }
                    if (!offers.isEmpty()) {
                        scopes.computeIfAbsent(scope.getKey(), key -> new TreeMap<>()).put(merchant.getKey(), offers);
                    }
                }
            }
            return scopes;
        } catch (IOException | RuntimeException unreadable) {
            // Stars read before the failure are dropped too, so a broken file gives no stars at
            // all rather than some of them.
            return new TreeMap<>();
        }
    }

    private void writeFavorites() {
        JsonObject root = new JsonObject();
        scopes.forEach((scope, merchants) -> {
            JsonObject merchantsJson = new JsonObject();
            merchants.forEach((merchant, offers) -> {
                // The sets are sorted, so the arrays are written in a fixed order.
                JsonArray offersJson = new JsonArray();
                offers.forEach(offersJson::add);
                merchantsJson.add(merchant, offersJson);
            });
            root.add(scope, merchantsJson);
        });
        writeQuietly(favoritesFile, CanonicalJson.write(root));
    }

    /**
     * A failed write keeps the change in memory only; it never throws into the game.
     */
    private static void writeQuietly(Path file, String text) {
        try {
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException ignored) {
            // The next successful write stores everything, since it writes the whole state.
        }
    }
}
