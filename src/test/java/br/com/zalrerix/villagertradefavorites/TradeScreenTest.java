/*
 * Runs each nested session class in the game through GameHost, with the built classes as the mod.
 * It then asserts on what the session printed. Sessions drive a Game through joins, clicks,
 * hovers, scrolls and offer updates, and print screens under headings. frame cuts out one
 * heading's output, and texts, rows and stars pick the drawn strings out of it. A test that calls
 * settings moves to a fresh game folder first, so its next play starts with only that settings
 * file and no stars. Farm gives every session the same four-offer farmer.
 */
package br.com.zalrerix.villagertradefavorites;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.game.Game;
import standin.host.GameHost;

/**
 * One test for each feature of the trade screen, each run the way the stand-in loader runs the
 * mod: the nested session classes play inside the game's class loader, and the tests read what
 * they printed. The test methods themselves name no game or mod type, so no untransformed copy of
 * one is loaded.
 */
class TradeScreenTest {
    /**
     * The farmer's four offers as their rows are printed, in the order Farm.farmer gives them to
     * the server.
     */
    private static final String WHEAT = "20 Wheat -> 1 Emerald";
    private static final String BREAD = "1 Emerald -> 6 Bread";
    private static final String PAPER = "24 Paper -> 1 Emerald";
    private static final String BOOK = "10 Emerald -> 1 Book";
    /**
     * Captures the quoted string of each printed text line: two spaces, "text", two
     * comma-separated numbers, a #-prefixed word, then the quoted string; MULTILINE lets ^ and $
     * match at each line.
     */
    private static final Pattern TEXT = Pattern.compile("^  text \\d+,\\d+ #\\w+ \"(.*)\"$", Pattern.MULTILINE);

    /**
     * settings reassigns this to a new subfolder, so later plays in the same test use that folder.
     */
    @TempDir
    Path game;

    @Test
    void starToggles() throws Exception {
        String out = play("Star");
        // Before any click every row shows an empty star, and hovering one gives the add tooltip.
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(out, "before")));
        assertTrue(frame(out, "before").contains("tooltip \"Add to favorites\""));
        // Starring the bread row (view row 1) moves it to the top, because favoritesFirst is on by
        // default.
        assertEquals(List.of("★", "☆", "☆", "☆"), stars(frame(out, "starred")));
        assertEquals("  " + BREAD, rows(frame(out, "starred")).get(0));
        assertTrue(frame(out, "starred").contains("tooltip \"Remove from favorites\""));
        // Bread is now row 0, so clicking star 0 unstars it and every star is empty again.
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(out, "unstarred")));
        // The first star after scrolling two rows down belongs to the third offer.
        assertEquals("  3 Paper -> 1 Emerald", rows(frame(out, "scrolled")).get(0));
        assertEquals("★", stars(frame(out, "scrolled")).get(0));
    }

    @Test
    void starsAreKeptPerVillagerAndPerWorldOrServer() throws Exception {
        String first = play("KeepFirst");
        // A star given to one villager does not show on a second villager in the same world.
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(first, "alpha, second villager")));
        // The stars file is written compactly and starts with a scope key, so it is not empty
        // after the first play.
        assertTrue(Files.readString(game.resolve("config/villagertradefavorites/favorites.json")).startsWith("{\""));
        String second = play("KeepSecond");
        // A new Game on the same folder reads the first play's stars back: paper comes first, and
        // the ">" marker stays on wheat.
        assertEquals(List.of("  " + PAPER, "> " + WHEAT, "  " + BREAD, "  " + BOOK), rows(frame(second, "alpha")));
        assertEquals(List.of("★", "☆", "☆", "☆"), stars(frame(second, "alpha")));
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(second, "beta")));
        // The server joined with a different letter case and an explicit port has the star given
        // in the first play, while the one on another port does not.
        assertEquals(List.of("★", "☆", "☆", "☆"), stars(frame(second, "same server")));
        assertEquals("  " + BREAD, rows(frame(second, "same server")).get(0));
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(second, "other port")));
    }

    @Test
    void favoritesComeFirstUnlessTurnedOff() throws Exception {
        String out = play("Order");
        // Paper and book are starred, so they come first in server order, and wheat, still
        // selected, follows.
        assertEquals(List.of("  " + PAPER, "  " + BOOK, "> " + WHEAT, "  " + BREAD), rows(frame(out, "two starred")));
        // The fresh folder has no stars, so this play stars paper and book again with
        // favoritesFirst off.
        settings("{\"favoritesFirst\": false}");
        out = play("Order");
        assertEquals(List.of("> " + WHEAT, "  " + BREAD, "  " + PAPER, "  " + BOOK), rows(frame(out, "two starred")));
        // With favoritesFirst off, the stars follow the rows in server order: the last two are
        // filled.
        assertEquals(List.of("☆", "☆", "★", "★"), stars(frame(out, "two starred")));
    }

    @Test
    void filterShowsOnlyFavoritesAndBlocksAnEmptyResult() throws Exception {
        String out = play("Filter");
        // Bread is selected, then the filter is set to only; with nothing starred, no rows are
        // shown.
        String empty = frame(out, "only, none starred");
        assertEquals(List.of(), rows(empty));
        assertTrue(texts(empty).contains("[Favorites: only]"));
        // The selected trade is hidden, so its result is no longer drawn.
        assertFalse(texts(empty).contains("6 Bread"), "the result slot is emptied");
        assertTrue(empty.contains("tooltip \"Show only the starred trades, or all of them\""));
        // Clicking the empty result slot sends no container click to the server.
        assertFalse(frame(out, "result slot clicked").contains("ServerboundContainerClickPacket"));
        // The button switches between only and all on each click: paper is starred while all are
        // shown, then only paper is listed and selected.
        assertEquals(List.of("> " + PAPER), rows(frame(out, "only, one starred")));
        // With all shown again, a result-slot click does reach the server.
        assertTrue(frame(out, "all, result slot clicked").contains("sent ServerboundContainerClickPacket[slotNum=2"));

        settings("{\"enableFavoritesFilter\": false}");
        // With the filter switch off, the button's label is not drawn.
        assertFalse(frame(play("Open"), "screen").contains("Favorites:"));
    }

    @Test
    void serverGetsTheOffersOwnIndex() throws Exception {
        String out = play("Index");
        // Paper, server index 2, is starred and moves to view row 0, so choosing the top row sends
        // 2.
        assertTrue(frame(out, "top row chosen").endsWith("sent ServerboundSelectTradePacket[item=2]\n"));
        // Bread is starred next and wheat (server 0) is chosen; switching to only hides wheat, so
        // the selection moves to bread and sends 1.
        assertTrue(frame(out, "filter hid the choice").contains("sent ServerboundSelectTradePacket[item=0]\n"
                + "  sent ServerboundSelectTradePacket[item=1]\n"));
        assertEquals(List.of("> " + BREAD, "  " + PAPER), rows(frame(out, "filter hid the choice")));
        // Unstarring bread, the top row, leaves paper as the only shown row, so index 2 is sent
        // again.
        assertTrue(frame(out, "star hid the choice").endsWith("sent ServerboundSelectTradePacket[item=2]\n"));
    }

    @Test
    void starredRowsAreHighlightedUnlessTurnedOff() throws Exception {
        // A starred row gets a fill in this colour; with highlighting off, no fill of that colour
        // is drawn anywhere.
        assertTrue(frame(play("Open"), "screen").contains("fill 79,55 168,75 #35ffd54f"));
        settings("{\"highlightFavorites\": false}");
        assertFalse(frame(play("Open"), "screen").contains("#35ffd54f"));
    }

    @Test
    void stockIsShownPerRow() throws Exception {
        String out = play("Stock");
        // The four labels belong to the four farmer offers in turn, matching the last two numbers
        // passed to Game.offer for each: 3 of 16 gives 13/16.
        assertTrue(texts(frame(out, "stock")).containsAll(List.of("13/16", "12/12", "Out", "Off")));
        assertTrue(frame(out, "stock").contains("tooltip \"13 of 16 trades left. Restocks\""));
        // In the narrower window each label drops the maximum, but "Out" and "Off" stay.
        assertTrue(texts(frame(out, "narrow")).containsAll(List.of("13", "12", "Out", "Off")));
        assertTrue(frame(out, "narrow").contains("tooltip \"This trade is disabled. Restocks\""));
        settings("{\"showStockInformation\": false}");
        assertFalse(texts(frame(play("Open"), "screen")).contains("13/16"));
    }

    @Test
    void villagerLineShowsProfessionLevelAndRestock() throws Exception {
        String out = play("VillagerLine");
        assertTrue(frame(out, "farmer").contains("tooltip \"Farmer · Apprentice · Restocks\""));
        assertTrue(texts(frame(out, "named")).contains("Bob · Farmer · Apprentice · Restocks"));
        // Trades opened without a right-click show "Villager" in place of the profession and add a
        // note to the tooltip.
        assertTrue(frame(out, "unknown").contains("tooltip \"Villager · Apprentice · Restocks This villager could not"));
        settings("{\"showVillagerInformation\": false}");
        // Each settings call replaces the whole file, so villager information is on again when
        // restock information is turned off.
        assertTrue(texts(frame(play("Open"), "screen")).contains("Restocks"));
        settings("{\"showRestockInformation\": false}");
        assertTrue(texts(frame(play("Open"), "screen")).contains("Farmer · Apprentice"));
    }

    @Test
    void unidentifiedMerchantsGetSessionOnlyStars() throws Exception {
        String out = play("SessionOnly");
        // Each way a villager cannot be matched to a recent right-click still lets the star be
        // set, but the tooltip marks it as for this screen only.
        for (String heading : List.of("no right-click", "too old", "other dimension", "gone", "too far")) {
            assertEquals("★", stars(frame(out, heading)).get(0), heading);
            assertTrue(frame(out, heading).contains("tooltip \"Remove from favorites (this screen only)\""), heading);
        }
        // Reopening the first villager shows no stars, since none of the five were stored.
        assertEquals(List.of("☆", "☆", "☆", "☆"), stars(frame(out, "reopened")));
        // No stars file exists at all after these plays.
        assertFalse(Files.exists(game.resolve("config/villagertradefavorites/favorites.json")));
    }

    @Test
    void newOffersKeepTheSelectionAndStars() throws Exception {
        String out = play("NewOffers");
        // After the update, starred paper stays first and bread stays selected, the new iron offer
        // is appended, and the stock labels follow the new use counts.
        assertEquals(List.of("  " + PAPER, "  " + WHEAT, "> " + BREAD, "  " + BOOK, "  5 Iron Ingot -> 1 Emerald"),
                rows(frame(out, "new offers")));
        assertTrue(texts(frame(out, "new offers")).containsAll(List.of("12/16", "11/12")));
        // Iron is last in both the view and the server list, so choosing it sends index 4.
        assertTrue(frame(out, "new offers").endsWith("sent ServerboundSelectTradePacket[item=4]\n"));
    }

    @Test
    void closingRestoresTheListAndLoggingInResets() throws Exception {
        String out = play("CloseAndRejoin");
        // After closing, the menu's offers are back in the server's order.
        assertTrue(out.contains("menu [" + WHEAT + ", " + BREAD + ", " + PAPER + ", " + BOOK + "]\n"));
        // The right-click from before leaving does not carry over after joining again, so the
        // stars are for this screen only.
        assertTrue(frame(out, "after rejoining").contains("(this screen only)"));
    }

    @Test
    void settingsFileIsWrittenAndUnreadableOneGivesDefaults() throws Exception {
        play("Open");
        String written = Files.readString(game.resolve("config/villagertradefavorites/settings.json"));
        // Splitting on "true" gives one more piece than there are matches, so the file holds six
        // true values.
        assertEquals(6, written.split("true").length - 1);
        // An unparsable file gives every default: paper starred first, the filter label, stock and
        // the villager line.
        settings("{oops");
        String screen = frame(play("Open"), "screen");
        assertEquals("  " + PAPER, rows(screen).get(0));
        assertTrue(texts(screen).containsAll(List.of("13/16", "[Favorites: all]", "Farmer · Apprentice · Restocks")));
    }

    /** Helpers that run inside the game, beside the sessions. */
    static final class Farm {
        /** A farmer with four offers: one in stock, one full, one sold out, one disabled. */
        static Villager farmer(Game game, double distance) {
            // A level-2 farmer at the given distance; the last two numbers of each offer are what
            // its stock label reads from.
            return game.spawnVillager("farmer", 2, distance,
                    Game.offer(20, Items.WHEAT, 1, Items.EMERALD, 3, 16),
                    Game.offer(1, Items.EMERALD, 6, Items.BREAD, 0, 12),
                    Game.offer(24, Items.PAPER, 1, Items.EMERALD, 16, 16),
                    Game.offer(10, Items.EMERALD, 1, Items.BOOK, 0, 0));
        }

        /**
         * Joins world Alpha and right-clicks the farmer before opening its trades, so its stars
         * are stored, unlike in the session-only cases.
         */
        static Game visitFarmer(Path dir, PrintStream out) {
            Game game = new Game(dir, out);
            game.joinWorld("Alpha");
            Villager villager = Farm.farmer(game, 2);
            game.rightClick(villager);
            game.openTrades(villager);
            return game;
        }
    }

    public static final class Open implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            // Stars the paper row so that a starred row is on screen for the highlight and
            // settings tests.
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            game.printScreen("screen");
        }
    }

    public static final class Star implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.hoverStar(1);
            game.printScreen("before");
            game.clickStar(1);
            game.hoverStar(0);
            game.printScreen("starred");
            game.clickStar(0);
            game.printScreen("unstarred");
            // A librarian with nine offers, from 1 to 9 paper for one emerald each, enough rows to
            // scroll.
            Villager librarian = game.spawnVillager("librarian", 3, 2, IntStream.rangeClosed(1, 9)
                    .mapToObj(paper -> Game.offer(paper, Items.PAPER, 1, Items.EMERALD, 0, 16)).toArray(MerchantOffer[]::new));
            game.rightClick(librarian);
            game.openTrades(librarian);
            game.scroll(-2);
            game.clickStar(0);
            game.scroll(5);
            game.printScreen("scrolled");
        }
    }

    public static final class KeepFirst implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            // Stars paper on the first farmer, checks a second farmer, then stars bread on a
            // server, leaving stars for KeepSecond to read.
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            game.closeScreen();
            Villager other = Farm.farmer(game, 3);
            game.rightClick(other);
            game.openTrades(other);
            game.printScreen("alpha, second villager");
            game.leave();
            game.joinServer("mc.example.net");
            Villager villager = Farm.farmer(game, 2);
            game.rightClick(villager);
            game.openTrades(villager);
            game.clickStar(1);
            game.leave();
        }
    }

    public static final class KeepSecond implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            // A new Game on the same folder, so only what KeepFirst wrote to the files can show up
            // here.
            Game game = new Game(dir, out);
            for (String place : List.of("alpha", "beta", "same server", "other port")) {
                switch (place) {
                    case "alpha" -> game.joinWorld("Alpha");
                    case "beta" -> game.joinWorld("Beta");
                    case "same server" -> game.joinServer("MC.example.net:25565");
                    default -> game.joinServer("mc.example.net:25566");
                }
                Villager villager = Farm.farmer(game, 2);
                game.rightClick(villager);
                game.openTrades(villager);
                game.printScreen(place);
                game.leave();
            }
        }
    }

    public static final class Order implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            game.clickStar(3);
            game.printScreen("two starred");
        }
    }

    public static final class Filter implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.clickRow(1);
            game.clickButton("Favorites");
            game.hover(81, 16);
            game.printScreen("only, none starred");
            game.clickResultSlot();
            game.printScreen("result slot clicked");
            game.clickButton("Favorites");
            game.clickStar(2);
            game.clickButton("Favorites");
            game.printScreen("only, one starred");
            game.clickButton("Favorites");
            game.clickResultSlot();
            game.printScreen("all, result slot clicked");
        }
    }

    public static final class Index implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            game.clickRow(0);
            game.printScreen("top row chosen");
            game.clickStar(2);
            game.clickRow(2);
            game.clickButton("Favorites");
            game.printScreen("filter hid the choice");
            game.clickStar(0);
            game.printScreen("star hid the choice");
        }
    }

    public static final class Stock implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.hover(178, 62);
            game.printScreen("stock");
            game.resize(280, 240);
            game.hover(119, 122);
            game.printScreen("narrow");
        }
    }

    public static final class VillagerLine implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.hover(178, 22);
            game.printScreen("farmer");
            Villager named = Farm.farmer(game, 2);
            named.setCustomName(Component.literal("Bob"));
            game.rightClick(named);
            game.openTrades(named);
            game.printScreen("named");
            game.openTrades(Farm.farmer(game, 2));
            game.printScreen("unknown");
        }
    }

    public static final class SessionOnly implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = new Game(dir, out);
            game.joinWorld("Alpha");
            Villager villager = Farm.farmer(game, 2);
            for (String heading : List.of("no right-click", "too old", "other dimension", "gone", "too far")) {
                // "too far" uses a farmer at distance 9, "gone" a new farmer that is discarded
                // after its right-click, and the rest reuse the first farmer.
                Villager target = heading.equals("too far") ? Farm.farmer(game, 9) : heading.equals("gone") ? Farm.farmer(game, 2) : villager;
                if (!heading.equals("no right-click")) game.rightClick(target);
                // 41 ticks pass between the right-click and opening the trades.
                if (heading.equals("too old")) game.tick(41);
                if (heading.equals("other dimension")) game.travelTo(Level.NETHER);
                if (heading.equals("gone")) target.discard();
                game.openTrades(target);
                game.clickStar(0);
                game.hoverStar(0);
                game.printScreen(heading);
                game.closeScreen();
                // Returning to the overworld lets the later headings and the reopening use the
                // first farmer again.
                if (heading.equals("other dimension")) game.travelTo(Level.OVERWORLD);
            }
            game.openTrades(villager);
            game.printScreen("reopened");
        }
    }

    public static final class NewOffers implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            game.clickRow(2);
            // As after a trade that levelled the villager up: new uses, and a new offer at the end.
            game.receiveOffers(Game.offer(20, Items.WHEAT, 1, Items.EMERALD, 4, 16),
                    Game.offer(1, Items.EMERALD, 6, Items.BREAD, 1, 12),
                    Game.offer(24, Items.PAPER, 1, Items.EMERALD, 16, 16),
                    Game.offer(10, Items.EMERALD, 1, Items.BOOK, 0, 0),
                    Game.offer(5, Items.IRON_INGOT, 1, Items.EMERALD, 0, 12));
            game.printPackets();
            game.printScreen("new offers");
            game.clickRow(4);
            game.printPackets();
        }
    }

    public static final class CloseAndRejoin implements BiConsumer<Path, PrintStream> {
        @Override
        public void accept(Path dir, PrintStream out) {
            Game game = Farm.visitFarmer(dir, out);
            game.clickStar(2);
            MerchantMenu menu = game.menu();
            game.closeScreen();
            // Printed after closing, so the list shows the order the menu is left in.
            out.println("menu " + menu.getOffers());
            Villager villager = Farm.farmer(game, 2);
            game.rightClick(villager);
            game.leave();
            game.joinWorld("Alpha");
            // After joining again the villager is put into the new level, so the right-click from
            // before leaving refers to the old one.
            villager.setLevel(game.minecraft.level);
            game.minecraft.level.addEntity(villager);
            game.openTrades(villager);
            game.hoverStar(0);
            game.printScreen("after rejoining");
        }
    }

    /** Runs the nested session class of that name in the game, with the build's classes as the mod. */
    private String play(String session) throws Exception {
        // UTF-8 on both ends keeps the star characters intact for the assertions.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Nested classes are named Outer$Nested in binary form, which is how the session is found
        // among the built classes.
        GameHost.run(game, List.of(Path.of("target/classes")), TradeScreenTest.class.getName() + "$" + session,
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Moves on to a new game folder with this settings file, so no stars carry over. */
    private void settings(String json) throws Exception {
        // The new folder lies inside the current one and starts empty, so no stars file carries
        // over.
        game = Files.createTempDirectory(game, "game");
        Files.createDirectories(game.resolve("config/villagertradefavorites"));
        Files.writeString(game.resolve("config/villagertradefavorites/settings.json"), json);
    }

    private static String frame(String out, String heading) {
        int start = out.indexOf("== " + heading + "\n");
        assertTrue(start >= 0, heading);
        // A frame runs from its heading to just before the next "== " line, keeping its final
        // newline; the last frame runs to the end of the output.
        int end = out.indexOf("\n== ", start);
        return out.substring(start, end < 0 ? out.length() : end + 1);
    }

    private static List<String> texts(String frame) {
        return TEXT.matcher(frame).results().map(match -> match.group(1)).toList();
    }

    private static List<String> rows(String frame) {
        // Only offer rows contain " -> ", which also drops the stock and villager texts.
        return texts(frame).stream().filter(text -> text.contains(" -> ")).toList();
    }

    private static List<String> stars(String frame) {
        // Star texts are drawn as a bracketed star, so "[★]" gives "★".
        return texts(frame).stream().filter(text -> text.matches("\\[[☆★]]")).map(text -> text.substring(1, 2)).toList();
    }
}
