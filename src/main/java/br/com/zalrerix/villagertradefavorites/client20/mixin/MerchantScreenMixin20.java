/*
 * Reorders and filters the merchant screen's trade list on the client, putting favorited offers
 * first and optionally showing only favorites. The menu's own list is kept as the source list. A
 * rebuilt view list is installed in its place, and viewToSource maps each view row back to its
 * source index, so selections and select-trade packets use the order the server knows. Each of
 * seven star buttons toggles the favorite under its row, and a filter button switches the view.
 * Both rebuild the view and refresh the controls. After the screen renders, favorite borders,
 * stock labels and merchant information are drawn on top.
 */
package br.com.zalrerix.villagertradefavorites.client20.mixin;

import br.com.zalrerix.villagertradefavorites.ClientConfig;
import br.com.zalrerix.villagertradefavorites.DisplayOrder;
import br.com.zalrerix.villagertradefavorites.OfferKeys;
import br.com.zalrerix.villagertradefavorites.client20.ClientState20;
import br.com.zalrerix.villagertradefavorites.client20.MerchantScreenBridge20;
import br.com.zalrerix.villagertradefavorites.client20.OfferCodec20;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixes into MerchantScreen and implements MerchantScreenBridge20, whose two methods are
 * overridden below. The selection and scroll fields it shadows are rewritten whenever the view is
 * rebuilt.
 */
@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin20 extends AbstractContainerScreen<MerchantMenu> implements MerchantScreenBridge20 {
    /**
     * Used here as the selected view row: it is mapped through viewToSource and is handed to the
     * menu after each rebuild.
     */
    @Shadow private int f_99117_;
    /**
     * Used here as the first view row shown, so slot row r covers view index f_99119_ + r for the
     * star buttons, the borders and the stock labels.
     */
    @Shadow int f_99119_;
    /**
     * The offer list taken from the menu before any reordering; every index in viewToSource and
     * offerKeys refers to positions in this list.
     */
    @Unique private MerchantOffers villagerTradeFavorites$sourceOffers;
    /**
     * The reordered list last installed in the menu. beforeRender compares it by reference to spot
     * a replacement list, and it is null until the first rebuild and after a restore.
     */
    @Unique private MerchantOffers villagerTradeFavorites$viewOffers;
    /**
     * Maps view index to source index. It stays empty until the first rebuild, so every lookup
     * returns -1 before then.
     */
    @Unique private List<Integer> villagerTradeFavorites$viewToSource = Collections.emptyList();
    /**
     * Favorite keys looked up by source index. They are rebuilt whenever a new source list is
     * adopted.
     */
    @Unique private List<String> villagerTradeFavorites$offerKeys = Collections.emptyList();
    @Unique private final List<Button> villagerTradeFavorites$starButtons = new ArrayList<>();
    @Unique private Button villagerTradeFavorites$filterButton;
    @Unique private ClientState20.MerchantContext villagerTradeFavorites$merchant;
    @Unique private boolean villagerTradeFavorites$filterActive;
    /**
     * Fallback source index, used when the selected view row maps to nothing, for example while
     * the filter hides every offer. It is also the index sent in select-trade packets.
     */
    @Unique private int villagerTradeFavorites$lastSelectedSource;

    protected MerchantScreenMixin20(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void villagerTradeFavorites$initializeWidgets(CallbackInfo callback) {
        // The null checks keep the merchant context and the source list from being replaced if
        // init runs again, for example on resize; only the buttons are recreated.
        if (this.villagerTradeFavorites$merchant == null) this.villagerTradeFavorites$merchant = ClientState20.resolveMerchant();
        if (this.villagerTradeFavorites$sourceOffers == null) this.villagerTradeFavorites$adoptSource(this.f_97732_.m_40075_(), 0);
        // The star buttons are recreated on every init, so the old references are dropped first.
        this.villagerTradeFavorites$starButtons.clear();
        boolean starsOutside = villagerTradeFavorites$starsFitOutsideLeft();
        // With f_97735_ = 100 the stars are 16 wide at x = 82. With f_97735_ = 10 they shrink to
        // min(6, f_96543_) wide and are clamped to x = f_97735_ + 101 within the screen.
        int starWidth = starsOutside ? 16 : Math.max(1, Math.min(6, this.f_96543_));
        int starHeight = Math.max(1, Math.min(16, this.f_96544_));
        int starX = starsOutside ? this.f_97735_ - 18 : villagerTradeFavorites$clamp(this.f_97735_ + 101, 0, Math.max(0, this.f_96543_ - starWidth));
        for (int row = 0; row < 7; row++) {
            // Copied into an effectively final local so each lambda toggles its own row.
            int buttonRow = row;
            Button button = new VillagerTradeFavoritesStarButton20(starX, villagerTradeFavorites$starY(row, starHeight),
                starWidth, starHeight, Component.m_237113_("\u2606"), ignored -> this.villagerTradeFavorites$toggleFavorite(buttonRow));
            this.villagerTradeFavorites$starButtons.add(this.m_142416_(button));
        }

        int filterWidth = Math.max(1, Math.min(88, this.f_96543_));
        int filterHeight = Math.max(1, Math.min(20, this.f_96544_));
        // Above the panel when there are 22 pixels of room; otherwise placed inside it at +107,
        // +1. For f_97736_ = 30 the filter sits at y = 8, x = f_97735_ + 5.
        int filterY = this.f_97736_ >= 22 ? this.f_97736_ - 22 : this.f_97736_ + 1;
        int filterX = this.f_97736_ >= 22 ? this.f_97735_ + 5 : this.f_97735_ + 107;
        filterX = villagerTradeFavorites$clamp(filterX, 0, Math.max(0, this.f_96543_ - filterWidth));
        filterY = villagerTradeFavorites$clamp(filterY, 0, Math.max(0, this.f_96544_ - filterHeight));
        // Created with an empty message; updateControls supplies the label, the tooltip and the
        // visibility.
        this.villagerTradeFavorites$filterButton = this.m_142416_(Button.m_253074_(Component.m_237119_(),
            ignored -> this.villagerTradeFavorites$toggleFilter())
            .m_252987_(filterX, filterY, filterWidth, filterHeight).m_253136_());
        this.villagerTradeFavorites$updateControls();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void villagerTradeFavorites$beforeRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        // Any list in the menu other than the installed view is treated as a new source list and
        // adopted, keeping the selected source offer when the new list still has that index.
        MerchantOffers current = this.f_97732_.m_40075_();
        if (this.villagerTradeFavorites$sourceOffers == null) this.villagerTradeFavorites$adoptSource(current, 0);
        else if (current != this.villagerTradeFavorites$viewOffers) {
            // Must be read before adoptSource, while viewToSource still describes the old view;
            // max(0, …) turns an unmapped -1 into 0.
            int selectedSource = this.villagerTradeFavorites$sourceIndex(this.f_99117_);
            this.villagerTradeFavorites$adoptSource(current, Math.max(0, selectedSource));
        }
        // Runs every frame, so star visibility follows scrolling and favorite changes without
        // extra hooks.
        this.villagerTradeFavorites$updateControls();
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void villagerTradeFavorites$afterRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        this.villagerTradeFavorites$renderFavoriteBorders(graphics);
        this.villagerTradeFavorites$renderStock(graphics, mouseX, mouseY);
        this.villagerTradeFavorites$renderMerchantInfo(graphics, mouseX, mouseY);
    }

    // The server only knows the original offer order, so the selected view row is mapped back to it.
    @ModifyArg(method = "postButtonClick",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/game/ServerboundSelectTradePacket;<init>(I)V"), index = 0)
    private int villagerTradeFavorites$mapPacketIndex(int viewIndex) {
        // A row that maps to no source index is passed through unchanged, and the value sent is
        // remembered as the last selection.
        int sourceIndex = this.villagerTradeFavorites$sourceIndex(viewIndex);
        this.villagerTradeFavorites$lastSelectedSource = sourceIndex < 0 ? viewIndex : sourceIndex;
        return this.villagerTradeFavorites$lastSelectedSource;
    }

    @Override
    public void villagerTradeFavorites$restoreSourceOffers() {
        // The source list goes back only if the menu still holds this view, so a list installed by
        // someone else is not overwritten. With lastSelectedSource = 9 and 5 source offers, offer
        // 4 is selected.
        if (this.villagerTradeFavorites$sourceOffers != null && this.f_97732_.m_40075_() == this.villagerTradeFavorites$viewOffers) {
            this.f_97732_.m_40046_(this.villagerTradeFavorites$sourceOffers);
            if (!this.villagerTradeFavorites$sourceOffers.isEmpty()) {
                this.f_97732_.m_40063_(Math.max(0, Math.min(this.villagerTradeFavorites$lastSelectedSource,
                    this.villagerTradeFavorites$sourceOffers.size() - 1)));
            }
        }
        // With the view cleared, a later render treats whatever list the menu holds as new and
        // adopts it again.
        this.villagerTradeFavorites$viewOffers = null;
        this.villagerTradeFavorites$viewToSource = Collections.emptyList();
    }

    @Override
    public boolean villagerTradeFavorites$blocksResultSlotClicks() {
        // True only while a built view is empty, i.e. the filter hides every offer.
        return this.villagerTradeFavorites$viewOffers != null && this.villagerTradeFavorites$viewOffers.isEmpty();
    }

    @Unique
    private void villagerTradeFavorites$adoptSource(MerchantOffers source, int preferredSource) {
        // On the first adoption there is no view yet, so the rebuild sends no select-trade packet;
        // later adoptions may send one.
        boolean synchronizeSelection = this.villagerTradeFavorites$viewOffers != null;
        this.villagerTradeFavorites$sourceOffers = source;
        List<String> fingerprints = new ArrayList<>(source.size());
        for (MerchantOffer offer : source) fingerprints.add(OfferCodec20.fingerprint(offer));
        this.villagerTradeFavorites$offerKeys = OfferKeys.disambiguate(fingerprints);
        this.villagerTradeFavorites$rebuildView(preferredSource, synchronizeSelection);
    }

    @Unique
    private void villagerTradeFavorites$rebuildView(int preferredSource, boolean sendSelectionIfChanged) {
        if (this.villagerTradeFavorites$sourceOffers == null) return;
        int oldSource = this.villagerTradeFavorites$sourceIndex(this.f_99117_);
        if (oldSource < 0) oldSource = this.villagerTradeFavorites$lastSelectedSource;
        int previousSource = oldSource;
        if (oldSource < 0 || oldSource >= this.villagerTradeFavorites$sourceOffers.size()) oldSource = preferredSource;
        if (oldSource < 0 || oldSource >= this.villagerTradeFavorites$sourceOffers.size()) oldSource = 0;

        ClientConfig config = ClientState20.config();
        Set<String> favorites = ClientState20.favorites(this.villagerTradeFavorites$merchant);
        // Returns source indices in display order, using the favorites set for this merchant, the
        // favorites-first setting and the filter flag.
        List<Integer> order = DisplayOrder.create(this.villagerTradeFavorites$offerKeys, favorites,
            config.favoritesFirst(), this.villagerTradeFavorites$filterActive);
        MerchantOffers view = new MerchantOffers();
        for (Integer sourceIndex : order) {
            // Only order entries inside the source list become view offers.
            if (sourceIndex >= 0 && sourceIndex < this.villagerTradeFavorites$sourceOffers.size()) {
                view.add(this.villagerTradeFavorites$sourceOffers.get(sourceIndex));
            }
        }

        this.villagerTradeFavorites$viewToSource = new ArrayList<>(order);
        this.villagerTradeFavorites$viewOffers = view;
        // Installs the view in the menu in place of the current list.
        this.f_97732_.m_40046_(view);
        if (view.isEmpty()) {
            // With nothing to show, the earlier source choice is remembered so a later rebuild can
            // return to it, both row fields go to 0 and slot 2 of the menu is emptied.
            this.villagerTradeFavorites$lastSelectedSource = previousSource >= 0 ? previousSource : Math.max(0, oldSource);
            this.f_99117_ = 0;
            this.f_99119_ = 0;
            this.f_97732_.m_38853_(2).m_5852_(ItemStack.f_41583_);
            return;
        }

        // Keeps the same source offer selected if it is still in the view; otherwise the first
        // view row is selected.
        int selectedView = this.villagerTradeFavorites$viewToSource.indexOf(oldSource);
        if (selectedView < 0) selectedView = 0;
        int newSource = this.villagerTradeFavorites$viewToSource.get(selectedView);
        this.villagerTradeFavorites$lastSelectedSource = newSource;
        this.f_99117_ = selectedView;
        // Clamps the scroll to size - 7, then shifts it so the selection lies within the seven
        // rows. With 10 offers, scroll 5 and selection 1, the scroll becomes 3 and then 1. With
        // scroll 0 and selection 9 it becomes 3.
        this.f_99119_ = Math.max(0, Math.min(this.f_99119_, Math.max(0, view.size() - 7)));
        if (this.f_99117_ < this.f_99119_) this.f_99119_ = this.f_99117_;
        else if (this.f_99117_ >= this.f_99119_ + 7) this.f_99119_ = this.f_99117_ - 6;
        this.f_97732_.m_40063_(this.f_99117_);

        // Only sent when the selected source offer changed and this is not the first build; the
        // packet carries the source index because the server uses the original order.
        if (sendSelectionIfChanged && newSource != previousSource) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.m_91403_() != null) minecraft.m_91403_().m_104955_(new ServerboundSelectTradePacket(newSource));
        }
    }

    @Unique private int villagerTradeFavorites$sourceIndex(int viewIndex) {
        // Returns -1 for any index outside the mapping; callers treat a negative result as an
        // empty row.
        return viewIndex < 0 || viewIndex >= this.villagerTradeFavorites$viewToSource.size()
            ? -1 : this.villagerTradeFavorites$viewToSource.get(viewIndex);
    }

    @Unique
    private void villagerTradeFavorites$toggleFavorite(int row) {
        // The clicked slot row is offset by the scroll to get the view index; rows with no offer
        // do nothing.
        int viewIndex = this.f_99119_ + row;
        int sourceIndex = this.villagerTradeFavorites$sourceIndex(viewIndex);
        if (sourceIndex < 0 || sourceIndex >= this.villagerTradeFavorites$offerKeys.size()) return;
        // The selection is captured before toggling, because the toggle can move or hide the
        // selected offer in the rebuilt view.
        int selectedSource = this.villagerTradeFavorites$sourceIndex(this.f_99117_);
        if (selectedSource < 0) selectedSource = this.villagerTradeFavorites$lastSelectedSource;
        ClientState20.toggle(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex));
        this.villagerTradeFavorites$rebuildView(Math.max(0, selectedSource), true);
        this.villagerTradeFavorites$updateControls();
    }

    @Unique
    private void villagerTradeFavorites$toggleFilter() {
        // The selected source is read from the old view after flipping the flag but before the
        // rebuild, so the selection survives when the offer stays visible.
        this.villagerTradeFavorites$filterActive = !this.villagerTradeFavorites$filterActive;
        int selectedSource = this.villagerTradeFavorites$sourceIndex(this.f_99117_);
        if (selectedSource < 0) selectedSource = this.villagerTradeFavorites$lastSelectedSource;
        this.villagerTradeFavorites$rebuildView(Math.max(0, selectedSource), true);
        this.villagerTradeFavorites$updateControls();
    }

    @Unique
    private void villagerTradeFavorites$updateControls() {
        ClientConfig config = ClientState20.config();
        if (this.villagerTradeFavorites$filterButton != null) {
            // The label names the current filter state, while the tooltip names what a click will
            // do.
            this.villagerTradeFavorites$filterButton.f_93624_ = config.enableFavoritesFilter();
            this.villagerTradeFavorites$filterButton.m_93666_(Component.m_237115_(this.villagerTradeFavorites$filterActive
                ? "villagertradefavorites.filter.on" : "villagertradefavorites.filter.off"));
            this.villagerTradeFavorites$filterButton.m_257544_(Tooltip.m_257550_(Component.m_237115_(this.villagerTradeFavorites$filterActive
                ? "villagertradefavorites.filter.show_all" : "villagertradefavorites.filter.show_only")));
        }
        for (int row = 0; row < this.villagerTradeFavorites$starButtons.size(); row++) {
            Button button = this.villagerTradeFavorites$starButtons.get(row);
            // A star is hidden when its row has no offer, for example past the end of a short or
            // filtered list.
            int sourceIndex = this.villagerTradeFavorites$sourceIndex(this.f_99119_ + row);
            boolean visible = sourceIndex >= 0;
            button.f_93624_ = visible;
            if (!visible) continue;
            String offerKey = this.villagerTradeFavorites$offerKeys.get(sourceIndex);
            boolean favorite = ClientState20.isFavorite(this.villagerTradeFavorites$merchant, offerKey);
            button.m_93666_(Component.m_237113_(favorite ? "\u2605" : "\u2606"));
            Component tooltip = Component.m_237115_(favorite ? "villagertradefavorites.favorite.remove" : "villagertradefavorites.favorite.add");
            // For a merchant that is not persistent, the tooltip gains a second line saying the
            // favorite lasts only for the session.
            if (!this.villagerTradeFavorites$merchant.persistent()) {
                tooltip = tooltip.m_6881_().m_130946_("\n").m_7220_(Component.m_237115_("villagertradefavorites.favorite.session_only"));
            }
            button.m_257544_(Tooltip.m_257550_(tooltip));
        }
    }

    @Unique
    private void villagerTradeFavorites$renderFavoriteBorders(GuiGraphics graphics) {
        // Draws each favorited visible row as four one-pixel rectangles around a 90×20 box. Row 2
        // spans y = f_97736_ + 58 to + 78.
        if (!ClientState20.config().highlightFavorites()) return;
        for (int row = 0; row < 7; row++) {
            int sourceIndex = this.villagerTradeFavorites$sourceIndex(this.f_99119_ + row);
            if (sourceIndex < 0 || !ClientState20.isFavorite(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex))) continue;
            int x1 = this.f_97735_ + 4, y1 = this.f_97736_ + 18 + row * 20;
            int x2 = x1 + 90, y2 = y1 + 20, color = 0xFFF2C94C;
            graphics.m_280509_(x1, y1, x2, y1 + 1, color);
            graphics.m_280509_(x1, y2 - 1, x2, y2, color);
            graphics.m_280509_(x1, y1, x1 + 1, y2, color);
            graphics.m_280509_(x2 - 1, y1, x2, y2, color);
        }
    }

    @Unique
    private void villagerTradeFavorites$renderStock(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!ClientState20.config().showStockInformation()) return;
        for (int row = 0; row < 7; row++) {
            // Reads the menu's current list, i.e. the view, so each label matches the row shown in
            // that slot.
            int viewIndex = this.f_99119_ + row;
            if (viewIndex < 0 || viewIndex >= this.f_97732_.m_40075_().size()) continue;
            try {
                MerchantOffer offer = this.f_97732_.m_40075_().get(viewIndex);
                int maximum = Math.max(0, offer.m_45373_());
                // With m_45373_ = 12 and m_45371_ = 5 the label is "7/12". A maximum of 0 or below
                // shows the disabled text, and the m_45380_ flag shows the out-of-stock text
                // instead.
                int remaining = Math.max(0, maximum - offer.m_45371_());
                String stock = maximum <= 0
                    ? Component.m_237115_("villagertradefavorites.stock.disabled").getString()
                    : offer.m_45380_() ? Component.m_237115_("villagertradefavorites.stock.out").getString()
                    : remaining + "/" + maximum;
                // The label is right-aligned to end at f_97735_ - 21.
                int outsideRight = this.f_97735_ - 21, outsideX = outsideRight - this.f_96547_.m_92895_(stock);
                int y = villagerTradeFavorites$clamp(this.f_97736_ + 24 + row * 20, 0, Math.max(0, this.f_96544_ - 9));
                Component status = maximum <= 0 ? Component.m_237115_("villagertradefavorites.stock.disabled")
                    : offer.m_45380_() ? Component.m_237115_(this.f_97732_.m_40074_()
                    ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable")
                    : Component.m_237115_("villagertradefavorites.stock.available");
                // The full label is used only if it starts at least 2 pixels from the screen's
                // left edge and its right end is on screen; otherwise a 6×8 colored box is drawn
                // near the panel's right edge.
                boolean fullLabelFits = outsideX >= 2 && outsideRight < this.f_96543_;
                if (fullLabelFits) {
                    graphics.m_280056_(this.f_96547_, stock, outsideX, y, offer.m_45380_() ? 0xff7777 : 0xc6c6c6, true);
                    if (mouseX >= outsideX && mouseX <= outsideRight && mouseY >= y && mouseY < y + 9) {
                        graphics.m_280557_(this.f_96547_, Component.m_237110_("villagertradefavorites.stock.tooltip",
                            remaining, maximum, status), mouseX, mouseY);
                    }
                } else {
                    // Too little room left of the panel: draw a small colored stock indicator instead.
                    int indicatorX = villagerTradeFavorites$clamp(this.f_97735_ + this.f_97726_ - 6, 0, Math.max(0, this.f_96543_ - 6));
                    int indicatorColor = maximum <= 0 ? 0xff777777 : offer.m_45380_() ? 0xffe05555 : 0xff55aa55;
                    graphics.m_280509_(indicatorX, y, indicatorX + 6, y + 8, 0xff202020);
                    graphics.m_280509_(indicatorX + 1, y + 1, indicatorX + 5, y + 7, indicatorColor);
                    if (mouseX >= indicatorX && mouseX < indicatorX + 6 && mouseY >= y && mouseY < y + 8) {
                        graphics.m_280557_(this.f_96547_, Component.m_237110_("villagertradefavorites.stock.tooltip",
                            remaining, maximum, status), mouseX, mouseY);
                    }
                }
            } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            }
        }
    }

    @Unique
    private void villagerTradeFavorites$renderMerchantInfo(GuiGraphics graphics, int mouseX, int mouseY) {
        ClientConfig config = ClientState20.config();
        if (!config.showVillagerInformation() && !config.showRestockInformation()) return;
        // A level of 0 selects the format keys without a level.
        boolean hasLevel = this.f_97732_.m_40071_() > 0;
        Component info;
        // Five cases follow from the two config flags and hasLevel; the case with only restock
        // information ignores the level.
        if (config.showVillagerInformation() && config.showRestockInformation() && hasLevel) {
            info = Component.m_237110_("villagertradefavorites.merchant.info",
                this.villagerTradeFavorites$merchant.profession(),
                Component.m_237115_("merchant.level." + this.f_97732_.m_40071_()),
                Component.m_237115_(this.f_97732_.m_40074_()
                    ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable"));
        } else if (config.showVillagerInformation() && config.showRestockInformation()) {
            info = Component.m_237110_("villagertradefavorites.merchant.info_no_level",
                this.villagerTradeFavorites$merchant.profession(),
                Component.m_237115_(this.f_97732_.m_40074_()
                    ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable"));
        } else if (config.showVillagerInformation() && hasLevel) {
            info = Component.m_237110_("villagertradefavorites.merchant.info_no_restock",
                this.villagerTradeFavorites$merchant.profession(),
                Component.m_237115_("merchant.level." + this.f_97732_.m_40071_()));
        } else if (config.showVillagerInformation()) {
            info = this.villagerTradeFavorites$merchant.profession();
        } else {
            info = Component.m_237115_(this.f_97732_.m_40074_()
                ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable");
        }
        // Width is f_97726_ - 114, capped at the screen width minus 4 and never below 1.
        int maximumWidth = Math.max(1, Math.min(this.f_97726_ - 114, Math.max(1, this.f_96543_ - 4)));
        int x = villagerTradeFavorites$clamp(this.f_97735_ + 107, Math.min(2, Math.max(0, this.f_96543_ - 1)),
            Math.max(0, this.f_96543_ - 2 - maximumWidth));
        int y = villagerTradeFavorites$clamp(this.f_97736_ + 61, 0, Math.max(0, this.f_96544_ - 9));
        // The text is cut to fit maximumWidth, and the untrimmed component is shown as a tooltip
        // while hovering over it.
        String shortened = this.f_96547_.m_92834_(info.getString(), maximumWidth);
        graphics.m_280056_(this.f_96547_, shortened, x, y, 0x606060, false);
        if (mouseX >= x && mouseX < x + maximumWidth && mouseY >= y && mouseY < y + 9) {
            graphics.m_280557_(this.f_96547_, info, mouseX, mouseY);
        }
    }

    /**
     * Room for a 16-pixel star plus a 2-pixel gap left of f_97735_.
     */
    @Unique private boolean villagerTradeFavorites$starsFitOutsideLeft() { return this.f_97735_ >= 18; }
    @Unique private int villagerTradeFavorites$starY(int row, int starHeight) {
        // Rows are 20 apart when the screen fits them; otherwise they are squeezed. With f_96544_
        // = 100 and height 16 the spacing is 14 and the column starts at y = 0.
        int spacing = this.f_96544_ >= starHeight + 120 ? 20 : Math.max(0, (this.f_96544_ - starHeight) / 6);
        int columnHeight = starHeight + spacing * 6;
        int baseY = villagerTradeFavorites$clamp(this.f_97736_ + 20, 0, Math.max(0, this.f_96544_ - columnHeight));
        return baseY + spacing * row;
    }
    @Unique private int villagerTradeFavorites$clamp(int value, int minimum, int maximum) {
        // When the range is empty, the minimum wins, so a screen narrower than a widget clamps it
        // to 0.
        if (maximum < minimum) return minimum;
        return Math.max(minimum, Math.min(value, maximum));
    }

    /**
     * A Button whose only change is that it draws its message centered within its bounds.
     */
    private static final class VillagerTradeFavoritesStarButton20 extends Button {
        private VillagerTradeFavoritesStarButton20(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        public void m_280139_(GuiGraphics graphics, Font font, int color) {
            // Centers horizontally at x + width / 2 and vertically by (height - 8) / 2, so a
            // 16-pixel star is offset by 4.
            graphics.m_280653_(font, this.m_6035_(), this.m_252754_() + this.m_5711_() / 2,
                this.m_252907_() + (this.m_93694_() - 8) / 2, color);
        }
    }
}
