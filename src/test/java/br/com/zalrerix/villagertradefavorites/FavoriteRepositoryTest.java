/*
 * Checks FavoriteRepository against real files in a JUnit temporary folder. Stars toggled in one
 * repository must be read back by a second repository opened on the same folder. Settings must
 * fall back to defaults one key at a time, or all at once when the file cannot be parsed. A
 * garbled stars file must give no stars while still accepting new ones. Every check after a write
 * opens a fresh repository, so it can only pass through what reached the files.
 */
package br.com.zalrerix.villagertradefavorites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavoriteRepositoryTest {
    /**
     * JUnit gives each test its own empty folder, so no test sees files left by another.
     */
    @TempDir
    Path directory;

    @Test
    void starsAreToggledKeptApartAndReadBack() {
        Path config = directory.resolve("config");
        // The "config" subfolder does not exist yet; open creates it before reading.
        FavoriteRepository repository = FavoriteRepository.open(config);
        assertTrue(repository.toggle("s1", "m1", "k1"));
        // Toggling k1 again unstars it, which empties m1 and s1, so both are removed until k2 adds
        // them back.
        assertFalse(repository.toggle("s1", "m1", "k1"));
        assertTrue(repository.toggle("s1", "m1", "k2"));
        assertTrue(repository.toggle("s1", "m2", "k3"));
        assertTrue(repository.toggle("s2", "m1", "k4"));

        // Each toggle writes the whole stars file, so a repository opened afresh sees the final
        // state: k2, k3 and k4 only.
        FavoriteRepository reopened = FavoriteRepository.open(config);
        assertEquals(Set.of("k2"), reopened.favorites("s1", "m1"));
        assertEquals(Set.of("k3"), reopened.favorites("s1", "m2"));
        assertEquals(Set.of("k4"), reopened.favorites("s2", "m1"));
        assertTrue(reopened.isFavorite("s1", "m1", "k2"));
        // The same merchant key under another scope holds its own stars.
        assertFalse(reopened.isFavorite("s2", "m1", "k2"));
        // An unknown scope gives an empty set rather than null.
        assertEquals(Set.of(), reopened.favorites("s3", "m1"));
    }

    @Test
    void settingsFallBackToDefaults() throws IOException {
        Path settings = directory.resolve("settings.json");
        // With no settings file, open writes one with every switch true, pretty-printed, hence the
        // space after the colon.
        FavoriteRepository.open(directory);
        assertTrue(Files.readString(settings).contains("\"showRestockInformation\": true"));

        // Only favoritesFirst is given, so the other five switches keep their default of true.
        Files.writeString(settings, "{\"favoritesFirst\": false}");
        ClientConfig partial = FavoriteRepository.open(directory).config();
        assertFalse(partial.favoritesFirst());
        assertTrue(partial.highlightFavorites());

        // Truncated JSON fails to parse, so all six switches take their defaults.
        Files.writeString(settings, "{\"favoritesFirst\": fal");
        assertEquals(ClientConfig.defaults(), FavoriteRepository.open(directory).config());
    }

    @Test
    void garbledStarsFileGivesNoStars() throws IOException {
        // The broken text fails to parse, and the whole file is dropped.
        Files.writeString(directory.resolve("favorites.json"), "{\"s\": [oops");
        FavoriteRepository repository = FavoriteRepository.open(directory);
        assertEquals(Set.of(), repository.favorites("s", "m"));
        // The first toggle after that still stars the offer, and its write replaces the broken
        // file.
        assertTrue(repository.toggle("s", "m", "k"));
    }
}
