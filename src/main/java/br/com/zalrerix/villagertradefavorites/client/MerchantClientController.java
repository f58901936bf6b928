/*
 * Reorders the offers on a merchant trading screen so trades can be starred, listed
 * favorites-first or filtered, while the trade index sent to the server still points at the
 * server's own order. captureMerchant records the clicked entity just before a screen opens.
 * initializeScreen claims that capture to build an identity and a per-screen State, then adds the
 * star and filter buttons. beforeRender notices when the menu's offer list has been replaced and
 * rebuilds the view, and canonicalPacketIndex turns a view row back into the server's index.
 * Favorites go to FavoriteRepository when a world or server scope is known and to a per-screen
 * session set otherwise; closeScreen, abandon and resetConnection put the server's list back on
 * the menu.
 */
package br.com.zalrerix.villagertradefavorites.client;

import br.com.zalrerix.villagertradefavorites.ClientConfig;
import br.com.zalrerix.villagertradefavorites.DisplayOrder;
import br.com.zalrerix.villagertradefavorites.FavoriteRepository;
import br.com.zalrerix.villagertradefavorites.Hashing;
import br.com.zalrerix.villagertradefavorites.mixin.client.MerchantScreenAccessor;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.storage.LevelResource;

public final class MerchantClientController {
    /**
     * Number of offer rows shown at once; star buttons, highlighting, stock labels and scroll
     * clamping all use it.
     */
    private static final int VISIBLE_ROWS = 7;
    /**
     * A capture older than this many game ticks when the screen opens is not used to identify the
     * merchant.
     */
    private static final long CAPTURE_TTL_TICKS = 40L;
    /**
     * Compared against distanceToSqr, so this allows a player-to-merchant distance of up to 8
     * blocks.
     */
    private static final double CAPTURE_DISTANCE_SQUARED = 8.0D * 8.0D;
    /**
     * Weak keys let a screen that is never closed through closeScreen be collected together with
     * its State.
     */
    private static final Map<MerchantScreen, State> STATES = new WeakHashMap<>();

    private static FavoriteRepository repository;
    private static Path repositoryDirectory;
    private static CapturedMerchant pendingMerchant;
    /**
     * Random for each connection and replaced in resetConnection, so unresolved scope hashes
     * differ from one connection to the next.
     */
    private static String connectionNonce = UUID.randomUUID().toString();

    private MerchantClientController() {}

    /**
     * Opens the repository on the first call and again only when the directory changes; repeat
     * calls with the same path keep the open instance.
     */
    public static void initialize(Path configDirectory) {
        if (repository == null || !configDirectory.equals(repositoryDirectory)) {
            repositoryDirectory = configDirectory;
            repository = FavoriteRepository.open(configDirectory);
        }
    }

    /**
     * Records the entity only when it belongs to the client's current level, and overwrites any
     * earlier capture that was never claimed.
     */
    public static void captureMerchant(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || entity.level() != minecraft.level) return;
        pendingMerchant = new CapturedMerchant(
                entity.getId(),
                entity.getUUID(),
                minecraft.level.dimension().identifier().toString(),
                minecraft.level.getGameTime(),
                merchantDescription(entity));
    }

    /**
     * State is created only on the first init of a screen, so a later re-init keeps the order,
     * filter and session favorites and only rebuilds the buttons. On first init the menu still
     * holds the server's list, so the shop item read here is already a server index. Any
     * RuntimeException drops the screen's State and restores the server's offers.
     */
    public static void initializeScreen(MerchantScreen screen, Consumer<Button> addButton) {
        try {
            State state = STATES.get(screen);
            if (state == null) {
                Identity identity = claimIdentity(screen);
                state = new State(screen.getMenu().getOffers(), identity);
                STATES.put(screen, state);
                refreshKeys(state);
                int selectedCanonical = access(screen).villagertradefavorites$getShopItem();
                rebuild(screen, state, selectedCanonical, false);
            }

            // Earlier buttons belonged to a previous init, so they are discarded before new ones
            // are added. Their handlers hold the screen weakly, since the state keeps the buttons.
            state.starButtons.clear();
            WeakReference<MerchantScreen> screenReference = new WeakReference<>(screen);
            // Each button is tied to a row, not an offer; toggleFavorite adds the scroll offset at
            // click time to find the offer.
            for (int row = 0; row < VISIBLE_ROWS; row++) {
                final int visibleRow = row;
                Button star = Button.builder(
                                Component.literal("☆"),
                                button -> toggleFavorite(screenReference.get(), visibleRow))
                        .bounds(0, 0, 13, 16)
                        .build();
                state.starButtons.add(star);
                addButton.accept(star);
            }

            // The label is left empty here because updateControls sets it from filterActive.
            state.filterButton = Button.builder(Component.empty(), button -> toggleFilter(screenReference.get()))
                    .bounds(0, 0, 94, 20)
                    .build();
            addButton.accept(state.filterButton);
            updateControls(screen, state);
        } catch (RuntimeException ignored) {
            abandon(screen);
        }
    }

    /**
     * rebuild installs state.view into the menu, so a different list object means new offers
     * arrived and become the new server order. The selection is read through the old
     * viewToCanonical before the swap and then looked up in the new order.
     */
    public static void beforeRender(MerchantScreen screen) {
        State state = STATES.get(screen);
        if (state == null) return;
        try {
            MerchantOffers current = screen.getMenu().getOffers();
            if (current != state.view) {
                int selectedCanonical = selectedCanonical(screen, state);
                state.canonical = current;
                refreshKeys(state);
                rebuild(screen, state, selectedCanonical, true);
            }
            clampSelection(screen, state);
            updateControls(screen, state);
        } catch (RuntimeException ignored) {
            abandon(screen);
        }
    }

    /**
     * Tints each visible row whose trade is a favorite; rows are 20 pixels apart from top + 18, so
     * row 2 spans top + 58 to top + 78.
     */
    public static void renderBackground(MerchantScreen screen, GuiGraphicsExtractor graphics) {
        State state = STATES.get(screen);
        if (state == null || !config().highlightFavorites()) return;
        MerchantScreenAccessor access = access(screen);
        int left = screen.getLeftPos();
        int top = screen.getTopPos();
        int scroll = access.villagertradefavorites$getScrollOff();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int viewIndex = scroll + row;
            if (viewIndex >= state.viewToCanonical.size()) break;
            if (isFavorite(state, state.viewToCanonical.get(viewIndex))) {
                int y = top + 18 + row * 20;
                // Translucent fill, with 0x35 as the alpha byte of the ARGB colour.
                graphics.fill(left + 4, y, left + 93, y + 20, 0x35_ffd54f);
            }
        }
    }

    public static void renderForeground(MerchantScreen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        State state = STATES.get(screen);
        if (state == null) return;
        ClientConfig config = config();
        Minecraft minecraft = Minecraft.getInstance();
        int left = screen.getLeftPos();
        int top = screen.getTopPos();
        int scroll = access(screen).villagertradefavorites$getScrollOff();
        // When the panel is less than 14 pixels from the left edge there is no room for stars
        // outside it, so stars move inside (see updateControls) and stock labels shrink to the
        // remaining count.
        boolean inlineStars = left < 14;

        if (config.showStockInformation()) {
            for (int row = 0; row < VISIBLE_ROWS; row++) {
                int viewIndex = scroll + row;
                if (viewIndex >= state.view.size()) break;
                MerchantOffer offer = state.view.get(viewIndex);
                final int maxUses;
                final int remaining;
                final boolean disabled;
                try {
                    maxUses = offer.getMaxUses();
                    // Remaining never goes below zero; with maxUses 12 and 5 uses the label reads
                    // "7/12", or "7" when stars are inline.
                    remaining = Math.max(0, maxUses - offer.getUses());
                    disabled = maxUses <= 0;
                } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
                    continue;
                }
                Component label = disabled
                        ? Component.translatable("gui.villagertradefavorites.stock_disabled_short")
                        : remaining == 0
                        ? Component.translatable("gui.villagertradefavorites.stock_out_short")
                        : Component.literal(inlineStars ? String.valueOf(remaining) : remaining + "/" + maxUses);
                // Inline labels sit at left + 116 but are kept between 1 and 22 pixels short of
                // the screen's right edge.
                int x = inlineStars
                        ? Math.max(1, Math.min(left + 116, Math.max(1, screen.width - 22)))
                        : left + 102;
                int y = top + 24 + row * 20;
                // The label gets 20 or 31 pixels, less if the screen edge is closer, but never
                // under 8.
                int labelWidth = Math.max(8, Math.min(inlineStars ? 20 : 31, screen.width - x - 2));
                String clipped = minecraft.font.plainSubstrByWidth(label.getString(), labelWidth);
                int color = disabled ? 0xff777777 : remaining == 0 ? 0xffff5555 : 0xff4b8b3b;
                graphics.text(minecraft.font, clipped, x, y, color, false);

                // The hover box is the label width wide and runs from 3 pixels above the text to
                // 11 below its top.
                if (mouseX >= x && mouseX < x + labelWidth && mouseY >= y - 3 && mouseY < y + 11) {
                    Component tooltip = disabled
                            ? Component.translatable(
                                    "gui.villagertradefavorites.stock_disabled_tooltip",
                                    restockText(screen.getMenu()))
                            : Component.translatable(
                                    "gui.villagertradefavorites.stock_tooltip",
                                    remaining, maxUses, restockText(screen.getMenu()));
                    graphics.setTooltipForNextFrame(minecraft.font, tooltip, mouseX, mouseY);
                }
            }
        }

        // Builds one line above the panel from the merchant description, trader level and restock
        // state, each part shown only if enabled.
        if (config.showVillagerInformation() || config.showRestockInformation()) {
            MutableComponent info = Component.empty();
            if (config.showVillagerInformation()) {
                info.append(state.identity.description);
                int level = screen.getMenu().getTraderLevel();
                if (level > 0) info.append(" · ").append(Component.translatable("merchant.level." + level));
            }
            if (config.showRestockInformation()) {
                // A separator is added only when villager information already produced text.
                if (!info.getString().isEmpty()) info.append(" · ");
                info.append(restockText(screen.getMenu()));
            }
            // Placed at left + 102, clamped to at least 2 and to no more than 22 pixels short of
            // the right edge; y stays at least 3.
            int x = Math.max(2, Math.min(left + 102, Math.max(2, screen.width - 22)));
            int y = Math.max(3, top - 16);
            int width = Math.max(1, screen.width - x - 4);
            String clipped = minecraft.font.plainSubstrByWidth(info.getString(), width);
            graphics.text(minecraft.font, clipped, x, y, 0xffe0e0e0, true);

            if (mouseX >= x && mouseX <= x + width && mouseY >= y - 2 && mouseY <= y + 10) {
                // Without a persistent identity the tooltip also says favorites last only for the
                // session.
                Component tooltip = state.identity.persistent ? info : Component.empty()
                        .append(info)
                        .append(" ")
                        .append(Component.translatable("gui.villagertradefavorites.session_only"));
                graphics.setTooltipForNextFrame(minecraft.font, tooltip, mouseX, mouseY);
            }
        }
    }

    /**
     * Translates the view index the screen is about to send into the server's index and remembers
     * it as the selection. With view order [3, 0, 1, 2], view index 0 becomes 3. Unknown screens
     * and out-of-range indices pass through unchanged.
     */
    public static int canonicalPacketIndex(MerchantScreen screen, int viewIndex) {
        State state = STATES.get(screen);
        if (state == null || viewIndex < 0 || viewIndex >= state.viewToCanonical.size()) return viewIndex;
        int canonicalIndex = state.viewToCanonical.get(viewIndex);
        state.lastSelectedCanonical = canonicalIndex;
        return canonicalIndex;
    }

    /**
     * True when the filter leaves no offers visible; rebuild has then emptied the result slot.
     */
    public static boolean blocksResultSlotClicks(MerchantScreen screen) {
        State state = STATES.get(screen);
        return state != null && state.view.isEmpty();
    }

    public static void closeScreen(MerchantScreen screen) {
        State state = STATES.remove(screen);
        restore(screen, state);
    }

    /**
     * Iterates over a copy of the entries so every tracked screen gets its offers back before the
     * map is cleared. The pending capture is dropped and a new nonce is made.
     */
    public static void resetConnection() {
        for (Map.Entry<MerchantScreen, State> entry : new ArrayList<>(STATES.entrySet())) {
            restore(entry.getKey(), entry.getValue());
        }
        STATES.clear();
        pendingMerchant = null;
        connectionNonce = UUID.randomUUID().toString();
    }

    /**
     * The selection is read before the toggle so it can be found again after the rows reorder.
     * Persistent identities toggle in the repository; otherwise remove returns false for an absent
     * key, which is then added.
     */
    private static void toggleFavorite(MerchantScreen screen, int row) {
        State state = STATES.get(screen);
        if (state == null) return;
        MerchantScreenAccessor access = access(screen);
        int viewIndex = access.villagertradefavorites$getScrollOff() + row;
        if (viewIndex < 0 || viewIndex >= state.viewToCanonical.size()) return;

        int canonicalIndex = state.viewToCanonical.get(viewIndex);
        int selectedCanonical = selectedCanonical(screen, state);
        String offerKey = state.offerKeys.get(canonicalIndex);
        if (state.identity.persistent && repository != null) {
            repository.toggle(state.identity.scopeKey, state.identity.merchantKey, offerKey);
        } else if (!state.sessionFavorites.remove(offerKey)) {
            state.sessionFavorites.add(offerKey);
        }
        rebuild(screen, state, selectedCanonical, true);
    }

    private static void toggleFilter(MerchantScreen screen) {
        State state = STATES.get(screen);
        // Does nothing while the filter is turned off in the config.
        if (state == null || !config().enableFavoritesFilter()) return;
        int selected = selectedCanonical(screen, state);
        state.filterActive = !state.filterActive;
        rebuild(screen, state, selected, true);
    }

    private static void refreshKeys(State state) {
        state.offerKeys = TradeSignature.createKeys(state.canonical);
    }

    /**
     * Gets a row order from DisplayOrder, builds the view list from the server's offers in that
     * order and installs it on the menu. It then restores the selection, fixes the scroll offset,
     * and refreshes the buttons.
     */
    private static void rebuild(
            MerchantScreen screen,
            State state,
            int selectedCanonical,
            boolean synchronizeIfChanged) {
        Set<String> favorites = favorites(state);
        List<Integer> order = DisplayOrder.create(
                state.offerKeys,
                favorites,
                config().favoritesFirst(),
                state.filterActive && config().enableFavoritesFilter());

        MerchantOffers view = new MerchantOffers();
        for (int canonicalIndex : order) {
            // Indices outside the server list are not copied into the view.
            if (canonicalIndex >= 0 && canonicalIndex < state.canonical.size()) {
                view.add(state.canonical.get(canonicalIndex));
            }
        }

        state.viewToCanonical = order;
        state.view = view;
        screen.getMenu().setOffers(view);
        // If the selected trade is no longer shown, for example filtered out, selection falls back
        // to the first row.
        int selectedView = order.indexOf(selectedCanonical);
        // Counts as removed only when another row exists to move to; an empty view has nothing to
        // select.
        boolean selectedWasRemoved = selectedView < 0 && !view.isEmpty();
        if (selectedView < 0) selectedView = 0;
        if (!view.isEmpty()) {
            // With an empty view the previous server index is kept so it can be found again once
            // rows return.
            state.lastSelectedCanonical = order.get(selectedView);
        } else if (selectedCanonical >= 0) {
            state.lastSelectedCanonical = selectedCanonical;
        }

        MerchantScreenAccessor access = access(screen);
        access.villagertradefavorites$setShopItem(selectedView);
        // Scroll is clamped and then moved so the selection is visible. With 10 rows, maxScroll is
        // 3; if row 9 is selected with scroll 0, scroll becomes 9 − 7 + 1 = 3.
        int maxScroll = Math.max(0, view.size() - VISIBLE_ROWS);
        int scroll = Math.max(0, Math.min(access.villagertradefavorites$getScrollOff(), maxScroll));
        if (selectedView < scroll) scroll = selectedView;
        else if (selectedView >= scroll + VISIBLE_ROWS) scroll = selectedView - VISIBLE_ROWS + 1;
        access.villagertradefavorites$setScrollOff(Math.max(0, Math.min(scroll, maxScroll)));
        screen.getMenu().setSelectionHint(view.isEmpty() ? 0 : selectedView);
        if (view.isEmpty()) {
            // With nothing to trade, the result slot is emptied so no stale result stays in the
            // menu.
            screen.getMenu().getSlot(2).set(ItemStack.EMPTY);
        }
        // The screen's post-click step runs for the new row only on rebuilds after the first one,
        // and only when selection had to move.
        if (synchronizeIfChanged && selectedWasRemoved) {
            access.villagertradefavorites$invokePostButtonClick();
        }
        updateControls(screen, state);
    }

    /**
     * Keeps the shop item within 0 to size − 1 and scroll within 0 to size − 7, so a shorter list
     * never leaves either past the end.
     */
    private static void clampSelection(MerchantScreen screen, State state) {
        MerchantScreenAccessor access = access(screen);
        int size = state.view.size();
        int selected = size == 0 ? 0 : Math.max(0, Math.min(access.villagertradefavorites$getShopItem(), size - 1));
        access.villagertradefavorites$setShopItem(selected);
        access.villagertradefavorites$setScrollOff(
                Math.max(0, Math.min(access.villagertradefavorites$getScrollOff(), Math.max(0, size - VISIBLE_ROWS))));
    }

    /**
     * Stars hide and deactivate on rows past the end of the list. Star icons and tooltips follow
     * favorite state and add a session-only note for identities that are not persistent.
     */
    private static void updateControls(MerchantScreen screen, State state) {
        MerchantScreenAccessor access = access(screen);
        int left = screen.getLeftPos();
        int top = screen.getTopPos();
        int scroll = access.villagertradefavorites$getScrollOff();
        for (int row = 0; row < state.starButtons.size(); row++) {
            Button button = state.starButtons.get(row);
            int viewIndex = scroll + row;
            boolean visible = viewIndex >= 0 && viewIndex < state.viewToCanonical.size();
            button.visible = visible;
            button.active = visible;
            // Stars sit 14 pixels left of the panel, e.g. x 86 for left 100; when left is under 14
            // they go to left + 101, kept between 1 and 14 pixels short of the right edge.
            button.setX(left >= 14 ? left - 14 : Math.max(1, Math.min(left + 101, Math.max(1, screen.width - 14))));
            button.setY(top + 20 + row * 20);
            if (visible) {
                boolean favorite = isFavorite(state, state.viewToCanonical.get(viewIndex));
                button.setMessage(Component.literal(favorite ? "★" : "☆"));
                MutableComponent tooltip = Component.translatable(favorite
                        ? "gui.villagertradefavorites.remove_favorite"
                        : "gui.villagertradefavorites.add_favorite");
                if (!state.identity.persistent) {
                    tooltip.append(" ").append(Component.translatable("gui.villagertradefavorites.session_only_short"));
                }
                button.setTooltip(Tooltip.create(tooltip));
            }
        }

        if (state.filterButton != null) {
            // Visibility follows the config on each call, so turning the filter off hides the
            // button without reopening the screen.
            state.filterButton.visible = config().enableFavoritesFilter();
            state.filterButton.active = state.filterButton.visible;
            state.filterButton.setX(Math.max(2, Math.min(left + 5, Math.max(2, screen.width - 96))));
            state.filterButton.setY(Math.max(2, top - 22));
            state.filterButton.setMessage(Component.translatable(state.filterActive
                    ? "gui.villagertradefavorites.filter_on"
                    : "gui.villagertradefavorites.filter_off"));
            state.filterButton.setTooltip(Tooltip.create(
                    Component.translatable("gui.villagertradefavorites.filter_tooltip")));
        }
    }

    /**
     * Session favorites are handed out as a copy, so nothing done with the returned set changes
     * State.
     */
    private static Set<String> favorites(State state) {
        if (state.identity.persistent && repository != null) {
            return repository.favorites(state.identity.scopeKey, state.identity.merchantKey);
        }
        return new HashSet<>(state.sessionFavorites);
    }

    /**
     * Indices outside the key list count as not favorite.
     */
    private static boolean isFavorite(State state, int canonicalIndex) {
        if (canonicalIndex < 0 || canonicalIndex >= state.offerKeys.size()) return false;
        String offerKey = state.offerKeys.get(canonicalIndex);
        if (state.identity.persistent && repository != null) {
            return repository.isFavorite(state.identity.scopeKey, state.identity.merchantKey, offerKey);
        }
        return state.sessionFavorites.contains(offerKey);
    }

    /**
     * Maps the screen's selected row to a server index and remembers it; an out-of-range row
     * returns the last remembered index, which starts at 0.
     */
    private static int selectedCanonical(MerchantScreen screen, State state) {
        int selectedView = access(screen).villagertradefavorites$getShopItem();
        if (selectedView >= 0 && selectedView < state.viewToCanonical.size()) {
            state.lastSelectedCanonical = state.viewToCanonical.get(selectedView);
        }
        return state.lastSelectedCanonical;
    }

    /**
     * Uses the pending capture once and clears it either way. The capture counts only if it is 0
     * to 40 ticks old, from the same dimension, and its id still resolves to a living entity with
     * the same UUID within 8 blocks.
     */
    private static Identity claimIdentity(MerchantScreen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        CapturedMerchant capture = pendingMerchant;
        pendingMerchant = null;
        if (capture != null && minecraft.level != null && minecraft.player != null) {
            long age = minecraft.level.getGameTime() - capture.gameTime;
            Entity current = minecraft.level.getEntity(capture.entityId);
            boolean valid = age >= 0
                    && age <= CAPTURE_TTL_TICKS
                    && capture.dimension.equals(minecraft.level.dimension().identifier().toString())
                    && current != null
                    && current.isAlive()
                    && capture.uuid.equals(current.getUUID())
                    && minecraft.player.distanceToSqr(current) <= CAPTURE_DISTANCE_SQUARED;
            if (valid) {
                // Without a world or server to tie them to, the favorites last only while this
                // screen is open.
                String scopeKey = scopeKey(minecraft);
                // The merchant key comes from the entity UUID, so the same merchant shares
                // favorites across visits within one scope.
                return new Identity(scopeKey, "entity:" + capture.uuid, capture.description, scopeKey != null);
            }
        }
        // The unresolved identity gets a random merchant key on each open, so its session
        // favorites never match another screen's, and the screen title serves as the description.
        return new Identity(
                Hashing.sha256Hex("unresolved-scope:" + connectionNonce),
                "unresolved:" + UUID.randomUUID(),
                screen.getTitle(),
                false);
    }

    /**
     * Singleplayer scope comes from the normalized absolute world path; multiplayer scope comes
     * from the lowercased host and port. Both are hashed. Anything else gives null, since no
     * later connection could find that scope again.
     */
    private static String scopeKey(Minecraft minecraft) {
        if (minecraft.getSingleplayerServer() != null) {
            try {
                Path world = minecraft.getSingleplayerServer()
                        .getWorldPath(LevelResource.ROOT)
                        .toAbsolutePath()
                        .normalize();
                return Hashing.sha256Hex("singleplayer:" + world);
            } catch (RuntimeException ignored) {
                return null;
            }
        }

        ServerData server = minecraft.getCurrentServer();
        if (server != null) {
            try {
                // The address is checked before parsing; an invalid one falls through to null.
                if (ServerAddress.isValidAddress(server.ip)) {
                    ServerAddress address = ServerAddress.parseString(server.ip);
                    String host = address.getHost().toLowerCase(Locale.ROOT);
                    if (!host.isEmpty()) {
                        // The port is part of the key, so two servers on one host with different
                        // ports keep separate favorites.
                        return Hashing.sha256Hex("multiplayer:" + host + ":" + address.getPort());
                    }
                }
            } catch (RuntimeException ignored) {
                // Invalid server entries get no scope either.
            }
        }
        return null;
    }

    /**
     * Villagers are described by profession, preceded by their custom name when they have one; any
     * other entity uses its display name.
     */
    private static Component merchantDescription(Entity entity) {
        if (entity instanceof Villager villager) {
            Component profession = villager.getVillagerData().profession().value().name();
            if (entity.hasCustomName()) {
                return Component.empty()
                        .append(entity.getDisplayName())
                        .append(" · ")
                        .append(profession);
            }
            return profession.copy();
        }
        return entity.getDisplayName().copy();
    }

    private static Component restockText(MerchantMenu menu) {
        return Component.translatable(menu.canRestock()
                ? "gui.villagertradefavorites.restock_capable"
                : "gui.villagertradefavorites.restock_unavailable");
    }

    /**
     * Falls back to defaults until initialize has opened a repository.
     */
    private static ClientConfig config() {
        return repository == null ? ClientConfig.defaults() : repository.config();
    }

    /**
     * The cast works because the mixin accessor interface is applied to MerchantScreen.
     */
    private static MerchantScreenAccessor access(MerchantScreen screen) {
        return (MerchantScreenAccessor) screen;
    }

    /**
     * Puts the server list back only if the menu still holds this controller's view; a list the
     * menu received later is left alone.
     */
    private static void restore(MerchantScreen screen, State state) {
        if (state != null && screen.getMenu().getOffers() == state.view) {
            screen.getMenu().setOffers(state.canonical);
        }
    }

    private static void abandon(MerchantScreen screen) {
        State state = STATES.remove(screen);
        restore(screen, state);
    }

    /**
     * canonical is the server's order and offerKeys runs parallel to it. view is the reordered
     * list given to the menu, and viewToCanonical maps each view row to its server index.
     */
    private static final class State {
        private MerchantOffers canonical;
        private MerchantOffers view;
        private List<String> offerKeys = new ArrayList<>();
        private List<Integer> viewToCanonical = new ArrayList<>();
        private final Identity identity;
        private final Set<String> sessionFavorites = new HashSet<>();
        private final List<Button> starButtons = new ArrayList<>();
        private Button filterButton;
        private boolean filterActive;
        private int lastSelectedCanonical;

        private State(MerchantOffers canonical, Identity identity) {
            this.canonical = canonical;
            this.view = canonical;
            this.identity = identity;
        }
    }

    /**
     * persistent decides whether favorites are read and written in the repository or in the
     * State's session set.
     */
    private record Identity(String scopeKey, String merchantKey, Component description, boolean persistent) {}

    /**
     * Taken when an entity is clicked and checked by claimIdentity against the entity, dimension
     * and game time when the screen opens.
     */
    private record CapturedMerchant(
            int entityId,
            UUID uuid,
            String dimension,
            long gameTime,
            Component description) {}
}
