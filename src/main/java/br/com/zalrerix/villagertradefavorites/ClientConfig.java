package br.com.zalrerix.villagertradefavorites;

/**
 * The player's switches for the trade screen. Each one is on unless the settings file turns it
 * off.
 */
public record ClientConfig(
        boolean favoritesFirst,
        boolean enableFavoritesFilter,
        boolean highlightFavorites,
        boolean showStockInformation,
        boolean showVillagerInformation,
        boolean showRestockInformation) {

    /**
     * Every switch on, as used when no settings could be read.
     */
    public static ClientConfig defaults() {
        return new ClientConfig(true, true, true, true, true, true);
    }
}
