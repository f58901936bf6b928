/*
 * Reorders and filters the offers of the villager trade screen by client-side favorites, keeping
 * the original list intact underneath. The original offers (source) are fingerprinted into keys,
 * and DisplayOrder yields a list of source indices. That list becomes a second MerchantOffers
 * (view), which is installed into the container, with viewToSource mapping each shown row back.
 * Selection is tracked in source indices: outgoing selection packets are rewritten to source
 * indices, and a selection packet is sent when a rebuild moves the selection. restoreSourceOffers
 * puts the source list back. The render hooks re-adopt the source whenever the container's list is
 * no longer this view, then draw star buttons, favorite outlines, stock labels and merchant info
 * on top.
 */
package br.com.zalrerix.villagertradefavorites.client16.mixin;

import br.com.zalrerix.villagertradefavorites.ClientConfig;
import br.com.zalrerix.villagertradefavorites.DisplayOrder;
import br.com.zalrerix.villagertradefavorites.OfferKeys;
import br.com.zalrerix.villagertradefavorites.client16.ClientState16;
import br.com.zalrerix.villagertradefavorites.client16.MerchantScreenBridge16;
import br.com.zalrerix.villagertradefavorites.client16.OfferCodec16;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.client.gui.screen.inventory.MerchantScreen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.MerchantContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.item.MerchantOffer;
import net.minecraft.item.MerchantOffers;
import net.minecraft.network.play.client.CSelectTradePacket;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MerchantScreen.class)
public abstract class MerchantScreenMixin16 extends ContainerScreen<MerchantContainer> implements MerchantScreenBridge16 {
    /**
     * Selected row, read and written as a view index; rebuildView keeps it inside the current
     * view.
     */
    @Shadow private int field_147041_z;
    /**
     * First visible row: every per-row loop reads view index field_214139_n + row for rows 0 to 6,
     * so it works as the scroll offset.
     */
    @Shadow private int field_214139_n;

    /**
     * Offer list as the container held it before reordering; every fingerprint, key and source
     * index refers to this list.
     */
    @Unique private MerchantOffers villagerTradeFavorites$sourceOffers;
    /**
     * The reordered list last installed into the container; render compares the container's list
     * to it by identity to detect outside replacement.
     */
    @Unique private MerchantOffers villagerTradeFavorites$viewOffers;
    /**
     * Entry i is the source index shown at view row i; it stays empty until a view exists, so
     * sourceIndex returns -1 for everything before then.
     */
    @Unique private List<Integer> villagerTradeFavorites$viewToSource = Collections.emptyList();
    /**
     * Favorite key per source index, parallel to sourceOffers.
     */
    @Unique private List<String> villagerTradeFavorites$offerKeys = Collections.emptyList();
    @Unique private final List<Button> villagerTradeFavorites$starButtons = new ArrayList<>();
    @Unique private Button villagerTradeFavorites$filterButton;
    @Unique private ClientState16.MerchantContext villagerTradeFavorites$merchant;
    /**
     * When true, DisplayOrder is asked to limit the view to favorites; the view can then be empty.
     */
    @Unique private boolean villagerTradeFavorites$filterActive;
    /**
     * Source index of the most recent selection, kept so it survives an empty view or a restore.
     */
    @Unique private int villagerTradeFavorites$lastSelectedSource;

    public MerchantScreenMixin16(MerchantContainer menu, PlayerInventory inventory, ITextComponent title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void villagerTradeFavorites$initializeWidgets(CallbackInfo callback) {
        if (this.villagerTradeFavorites$merchant == null) {
            this.villagerTradeFavorites$merchant = ClientState16.resolveMerchant();
        }
        if (this.villagerTradeFavorites$sourceOffers == null) {
            this.villagerTradeFavorites$adoptSource(this.field_147002_h.func_217051_h(), 0);
        }

        // Old buttons belong to the previous init, so they are dropped before seven new ones are
        // added.
        this.villagerTradeFavorites$starButtons.clear();
        // Stars go 18 px left of the panel when there is room; otherwise they are 6 px wide at
        // panel x + 101 and clamped onto the screen.
        final boolean starsOutside = this.villagerTradeFavorites$starsFitOutsideLeft();
        final int starWidth = starsOutside ? 16 : Math.max(1, Math.min(6, this.field_230708_k_));
        final int starHeight = Math.max(1, Math.min(16, this.field_230709_l_));
        final int starX = starsOutside
                ? this.field_147003_i - 18
                : villagerTradeFavorites$clamp(this.field_147003_i + 101, 0, Math.max(0, this.field_230708_k_ - starWidth));
        // One star per visible row; the row number is captured so a click maps to field_214139_n +
        // row at click time, not at creation time.
        for (int row = 0; row < 7; row++) {
            final int buttonRow = row;
            final Button button = new Button(starX, villagerTradeFavorites$starY(row, starHeight), starWidth, starHeight, new StringTextComponent("☆"),
                    ignored -> this.villagerTradeFavorites$toggleFavorite(buttonRow),
                    (ignored, matrix, mouseX, mouseY) -> this.func_238652_a_(matrix, this.villagerTradeFavorites$starTooltip(buttonRow), mouseX, mouseY));
            this.villagerTradeFavorites$starButtons.add(this.func_230480_a_(button));
        }

        final int filterWidth = Math.max(1, Math.min(88, this.field_230708_k_));
        final int filterHeight = Math.max(1, Math.min(20, this.field_230709_l_));
        // The filter button sits 22 px above the panel when at least 22 px are free above it;
        // otherwise it goes inside the panel at x + 107, one pixel below the top.
        int filterY = this.field_147009_r >= 22 ? this.field_147009_r - 22 : this.field_147009_r + 1;
        int filterX = this.field_147009_r >= 22 ? this.field_147003_i + 5 : this.field_147003_i + 107;
        filterX = villagerTradeFavorites$clamp(filterX, 0, Math.max(0, this.field_230708_k_ - filterWidth));
        filterY = villagerTradeFavorites$clamp(filterY, 0, Math.max(0, this.field_230709_l_ - filterHeight));
        this.villagerTradeFavorites$filterButton = this.func_230480_a_(new Button(filterX, filterY, filterWidth, filterHeight, StringTextComponent.field_240750_d_,
                ignored -> this.villagerTradeFavorites$toggleFilter(),
                (ignored, matrix, mouseX, mouseY) -> this.func_238652_a_(matrix,
                        new TranslationTextComponent(this.villagerTradeFavorites$filterActive ? "villagertradefavorites.filter.show_all" : "villagertradefavorites.filter.show_only"), mouseX, mouseY)));
        this.villagerTradeFavorites$updateControls();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void villagerTradeFavorites$beforeRender(MatrixStack matrix, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        // Identity check: the container still holds this view unless something else replaced its
        // list, as with a fresh offer list, and then that list is adopted as the new source.
        final MerchantOffers current = this.field_147002_h.func_217051_h();
        if (this.villagerTradeFavorites$sourceOffers == null) {
            this.villagerTradeFavorites$adoptSource(current, 0);
        } else if (current != this.villagerTradeFavorites$viewOffers) {
            // The previous selection is translated through the old mapping before adoptSource
            // replaces it; a miss gives -1, which is raised to 0.
            final int selectedSource = this.villagerTradeFavorites$sourceIndex(this.field_147041_z);
            this.villagerTradeFavorites$adoptSource(current, Math.max(0, selectedSource));
        }
        this.villagerTradeFavorites$updateControls();
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void villagerTradeFavorites$afterRender(MatrixStack matrix, int mouseX, int mouseY, float partialTick, CallbackInfo callback) {
        this.villagerTradeFavorites$renderFavoriteBorders(matrix);
        this.villagerTradeFavorites$renderStock(matrix, mouseX, mouseY);
        this.villagerTradeFavorites$renderMerchantInfo(matrix, mouseX, mouseY);
    }

    @ModifyArg(method = "postButtonClick", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/play/client/CSelectTradePacket;<init>(I)V"), index = 0)
    private int villagerTradeFavorites$mapPacketIndex(int viewIndex) {
        final int sourceIndex = this.villagerTradeFavorites$sourceIndex(viewIndex);
        this.villagerTradeFavorites$lastSelectedSource = sourceIndex < 0 ? viewIndex : sourceIndex;
        return this.villagerTradeFavorites$lastSelectedSource;
    }

    @Override
    public void villagerTradeFavorites$restoreSourceOffers() {
        if (this.villagerTradeFavorites$sourceOffers != null && this.field_147002_h.func_217051_h() == this.villagerTradeFavorites$viewOffers) {
            this.field_147002_h.func_217044_a(this.villagerTradeFavorites$sourceOffers);
            if (!this.villagerTradeFavorites$sourceOffers.isEmpty()) {
                this.field_147002_h.func_75175_c(Math.max(0, Math.min(this.villagerTradeFavorites$lastSelectedSource, this.villagerTradeFavorites$sourceOffers.size() - 1)));
            }
        }
        this.villagerTradeFavorites$viewOffers = null;
        this.villagerTradeFavorites$viewToSource = Collections.emptyList();
    }

    /**
     * Result-slot clicks are blocked only while a view exists and is empty, as when the filter
     * hides every offer.
     */
    @Override public boolean villagerTradeFavorites$blocksResultSlotClicks() {
        return this.villagerTradeFavorites$viewOffers != null && this.villagerTradeFavorites$viewOffers.isEmpty();
    }

    @Unique
    private void villagerTradeFavorites$adoptSource(MerchantOffers source, int preferredSource) {
        final boolean synchronizeSelection = this.villagerTradeFavorites$viewOffers != null;
        this.villagerTradeFavorites$sourceOffers = source;
        final List<String> fingerprints = new ArrayList<>(source.size());
        for (MerchantOffer offer : source) {
            fingerprints.add(OfferCodec16.fingerprint(offer));
        }
        // Equal offers give equal fingerprints; disambiguate is used so duplicates can still carry
        // separate keys, one per source index.
        this.villagerTradeFavorites$offerKeys = OfferKeys.disambiguate(fingerprints);
        this.villagerTradeFavorites$rebuildView(preferredSource, synchronizeSelection);
    }

    @Unique
    private void villagerTradeFavorites$rebuildView(int preferredSource, boolean sendSelectionIfChanged) {
        if (this.villagerTradeFavorites$sourceOffers == null) return;
        int oldSource = this.villagerTradeFavorites$sourceIndex(this.field_147041_z);
        if (oldSource < 0) oldSource = this.villagerTradeFavorites$lastSelectedSource;
        // Captured before the range fallbacks so the packet check compares against what was really
        // selected, not a fallback.
        final int previousSource = oldSource;
        if (oldSource < 0 || oldSource >= this.villagerTradeFavorites$sourceOffers.size()) oldSource = preferredSource;
        if (oldSource < 0 || oldSource >= this.villagerTradeFavorites$sourceOffers.size()) oldSource = 0;

        final ClientConfig config = ClientState16.config();
        final Set<String> favorites = ClientState16.favorites(this.villagerTradeFavorites$merchant);
        final List<Integer> order = DisplayOrder.create(this.villagerTradeFavorites$offerKeys, favorites, config.favoritesFirst(), this.villagerTradeFavorites$filterActive);
        final MerchantOffers view = new MerchantOffers();
        for (Integer sourceIndex : order) {
            // Indices outside the source are skipped here but still copied into viewToSource
            // below.
            if (sourceIndex >= 0 && sourceIndex < this.villagerTradeFavorites$sourceOffers.size()) {
                view.add(this.villagerTradeFavorites$sourceOffers.get(sourceIndex));
            }
        }

        this.villagerTradeFavorites$viewToSource = new ArrayList<>(order);
        this.villagerTradeFavorites$viewOffers = view;
        this.field_147002_h.func_217044_a(view);
        // Empty view: nothing can be selected, so the selection and scroll drop to 0 and slot 2 is
        // emptied. lastSelectedSource keeps the hidden selection so it can be restored once the
        // filter is turned off. No packet is sent in this case.
        if (view.isEmpty()) {
            this.villagerTradeFavorites$lastSelectedSource = previousSource >= 0 ? previousSource : Math.max(0, oldSource);
            this.field_147041_z = 0;
            this.field_214139_n = 0;
            this.field_147002_h.func_75139_a(2).func_75215_d(ItemStack.field_190927_a);
            return;
        }

        // If the old source is not shown, the first view row is taken. For example, with order [1,
        // 3] and source 4 selected, indexOf gives -1, row 0 is selected, newSource is 1, and a
        // packet for 1 is sent because 1 differs from 4.
        int selectedView = this.villagerTradeFavorites$viewToSource.indexOf(oldSource);
        if (selectedView < 0) selectedView = 0;
        final int newSource = this.villagerTradeFavorites$viewToSource.get(selectedView);
        this.villagerTradeFavorites$lastSelectedSource = newSource;
        this.field_147041_z = selectedView;
        // Scroll is clamped to the last full page, then moved just enough to show the selection.
        // For example, with 10 offers and scroll 5, it is clamped to 3; selecting row 1 then
        // scrolls to 1, while selecting row 9 from scroll 0 scrolls to 9 - 6 = 3.
        this.field_214139_n = Math.max(0, Math.min(this.field_214139_n, Math.max(0, view.size() - 7)));
        if (this.field_147041_z < this.field_214139_n) this.field_214139_n = this.field_147041_z;
        else if (this.field_147041_z >= this.field_214139_n + 7) this.field_214139_n = this.field_147041_z - 6;
        this.field_147002_h.func_75175_c(this.field_147041_z);
        // The server is told only when the selected source offer actually changed, and only when a
        // network handler exists.
        if (sendSelectionIfChanged && newSource != previousSource) {
            final Minecraft minecraft = Minecraft.func_71410_x();
            if (minecraft.func_147114_u() != null) {
                minecraft.func_147114_u().func_147297_a(new CSelectTradePacket(newSource));
            }
        }
    }

    @Unique
    private int villagerTradeFavorites$sourceIndex(int viewIndex) {
        return viewIndex < 0 || viewIndex >= this.villagerTradeFavorites$viewToSource.size() ? -1 : this.villagerTradeFavorites$viewToSource.get(viewIndex);
    }

    @Unique
    private void villagerTradeFavorites$toggleFavorite(int row) {
        final int viewIndex = this.field_214139_n + row;
        final int sourceIndex = this.villagerTradeFavorites$sourceIndex(viewIndex);
        if (sourceIndex < 0 || sourceIndex >= this.villagerTradeFavorites$offerKeys.size()) return;
        int selectedSource = this.villagerTradeFavorites$sourceIndex(this.field_147041_z);
        if (selectedSource < 0) selectedSource = this.villagerTradeFavorites$lastSelectedSource;
        ClientState16.toggle(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex));
        this.villagerTradeFavorites$rebuildView(Math.max(0, selectedSource), true);
        this.villagerTradeFavorites$updateControls();
    }

    @Unique
    private void villagerTradeFavorites$toggleFilter() {
        this.villagerTradeFavorites$filterActive = !this.villagerTradeFavorites$filterActive;
        int selectedSource = this.villagerTradeFavorites$sourceIndex(this.field_147041_z);
        if (selectedSource < 0) selectedSource = this.villagerTradeFavorites$lastSelectedSource;
        this.villagerTradeFavorites$rebuildView(Math.max(0, selectedSource), true);
        this.villagerTradeFavorites$updateControls();
    }

    @Unique
    private ITextComponent villagerTradeFavorites$starTooltip(int row) {
        final int sourceIndex = this.villagerTradeFavorites$sourceIndex(this.field_214139_n + row);
        if (sourceIndex < 0 || sourceIndex >= this.villagerTradeFavorites$offerKeys.size()) return StringTextComponent.field_240750_d_;
        final boolean favorite = ClientState16.isFavorite(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex));
        final IFormattableTextComponent tooltip = new TranslationTextComponent(favorite ? "villagertradefavorites.favorite.remove" : "villagertradefavorites.favorite.add");
        if (!this.villagerTradeFavorites$merchant.persistent()) tooltip.func_240702_b_(" ").func_230529_a_(new TranslationTextComponent("villagertradefavorites.favorite.session_only"));
        return tooltip;
    }

    @Unique
    private void villagerTradeFavorites$updateControls() {
        final ClientConfig config = ClientState16.config();
        if (this.villagerTradeFavorites$filterButton != null) {
            this.villagerTradeFavorites$filterButton.field_230694_p_ = config.enableFavoritesFilter();
            this.villagerTradeFavorites$filterButton.func_238482_a_(new TranslationTextComponent(this.villagerTradeFavorites$filterActive ? "villagertradefavorites.filter.on" : "villagertradefavorites.filter.off"));
        }
        for (int row = 0; row < this.villagerTradeFavorites$starButtons.size(); row++) {
            final Button button = this.villagerTradeFavorites$starButtons.get(row);
            final int sourceIndex = this.villagerTradeFavorites$sourceIndex(this.field_214139_n + row);
            final boolean visible = sourceIndex >= 0;
            button.field_230694_p_ = visible;
            if (visible) {
                final boolean favorite = ClientState16.isFavorite(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex));
                button.func_238482_a_(new StringTextComponent(favorite ? "★" : "☆"));
            }
        }
    }

    @Unique
    private void villagerTradeFavorites$renderFavoriteBorders(MatrixStack matrix) {
        if (!ClientState16.config().highlightFavorites()) return;
        for (int row = 0; row < 7; row++) {
            final int sourceIndex = this.villagerTradeFavorites$sourceIndex(this.field_214139_n + row);
            if (sourceIndex < 0 || !ClientState16.isFavorite(this.villagerTradeFavorites$merchant, this.villagerTradeFavorites$offerKeys.get(sourceIndex))) continue;
            final int x1 = this.field_147003_i + 4;
            final int y1 = this.field_147009_r + 18 + row * 20;
            final int x2 = x1 + 90;
            final int y2 = y1 + 20;
            final int color = 0xFFF2C94C;
            func_238467_a_(matrix, x1, y1, x2, y1 + 1, color);
            func_238467_a_(matrix, x1, y2 - 1, x2, y2, color);
            func_238467_a_(matrix, x1, y1, x1 + 1, y2, color);
            func_238467_a_(matrix, x2 - 1, y1, x2, y2, color);
        }
    }

    @Unique
    private void villagerTradeFavorites$renderStock(MatrixStack matrix, int mouseX, int mouseY) {
        if (!ClientState16.config().showStockInformation()) return;
        for (int row = 0; row < 7; row++) {
            final int viewIndex = this.field_214139_n + row;
            if (viewIndex < 0 || viewIndex >= this.field_147002_h.func_217051_h().size()) continue;
            try {
                final MerchantOffer offer = this.field_147002_h.func_217051_h().get(viewIndex);
                final int maximum = Math.max(0, offer.func_222214_i());
                final int remaining = Math.max(0, maximum - offer.func_222213_g());
                final String stock = maximum <= 0 ? new TranslationTextComponent("villagertradefavorites.stock.disabled").getString() :
                        offer.func_222217_o() ? new TranslationTextComponent("villagertradefavorites.stock.out").getString() : remaining + "/" + maximum;
                // The label is right-aligned to end 21 px left of the panel, so its start depends
                // on the measured text width.
                final int outsideRight = this.field_147003_i - 21;
                final int outsideX = outsideRight - this.field_230712_o_.func_78256_a(stock);
                final int y = villagerTradeFavorites$clamp(this.field_147009_r + 24 + row * 20, 0, Math.max(0, this.field_230709_l_ - 9));
                final ITextComponent status = maximum <= 0 ? new TranslationTextComponent("villagertradefavorites.stock.disabled") :
                        offer.func_222217_o() ? new TranslationTextComponent(this.field_147002_h.func_223432_h() ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable") :
                                new TranslationTextComponent("villagertradefavorites.stock.available");
                // A label starting less than 2 px from the screen edge falls back to the 6 by 8 px
                // indicator at the panel's right inner edge, which has the same tooltip.
                final boolean fullLabelFits = outsideX >= 2 && outsideRight < this.field_230708_k_;
                if (fullLabelFits) {
                    this.field_230712_o_.func_238405_a_(matrix, stock, outsideX, y, offer.func_222217_o() ? 0xFF7777 : 0xC6C6C6);
                    if (mouseX >= outsideX && mouseX <= outsideRight && mouseY >= y && mouseY < y + 9) {
                        this.func_238652_a_(matrix, new TranslationTextComponent("villagertradefavorites.stock.tooltip", remaining, maximum, status), mouseX, mouseY);
                    }
                    continue;
                }

                // Not enough room left of the panel: draw a small colored indicator inside it instead.
                final int indicatorX = villagerTradeFavorites$clamp(this.field_147003_i + this.field_146999_f - 6, 0, Math.max(0, this.field_230708_k_ - 6));
                final int indicatorColor = maximum <= 0 ? 0xFF777777 : offer.func_222217_o() ? 0xFFE05555 : 0xFF55AA55;
                func_238467_a_(matrix, indicatorX, y, indicatorX + 6, y + 8, 0xFF202020);
                func_238467_a_(matrix, indicatorX + 1, y + 1, indicatorX + 5, y + 7, indicatorColor);
                if (mouseX >= indicatorX && mouseX < indicatorX + 6 && mouseY >= y && mouseY < y + 8) {
                    this.func_238652_a_(matrix, new TranslationTextComponent("villagertradefavorites.stock.tooltip", remaining, maximum, status), mouseX, mouseY);
                }
            } catch (RuntimeException | LinkageError | StackOverflowError ignored) {
            }
        }
    }

    @Unique
    private void villagerTradeFavorites$renderMerchantInfo(MatrixStack matrix, int mouseX, int mouseY) {
        final ClientConfig config = ClientState16.config();
        if (!config.showVillagerInformation() && !config.showRestockInformation()) return;
        final boolean hasLevel = this.field_147002_h.func_217049_g() > 0;
        final ITextComponent info;
        if (config.showVillagerInformation() && config.showRestockInformation() && hasLevel) {
            info = new TranslationTextComponent("villagertradefavorites.merchant.info",
                    this.villagerTradeFavorites$merchant.profession(), new TranslationTextComponent("merchant.level." + this.field_147002_h.func_217049_g()),
                    new TranslationTextComponent(this.field_147002_h.func_223432_h() ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable"));
        } else if (config.showVillagerInformation() && config.showRestockInformation()) {
            info = new TranslationTextComponent("villagertradefavorites.merchant.info_no_level",
                    this.villagerTradeFavorites$merchant.profession(),
                    new TranslationTextComponent(this.field_147002_h.func_223432_h() ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable"));
        } else if (config.showVillagerInformation() && hasLevel) {
            info = new TranslationTextComponent("villagertradefavorites.merchant.info_no_restock",
                    this.villagerTradeFavorites$merchant.profession(), new TranslationTextComponent("merchant.level." + this.field_147002_h.func_217049_g()));
        } else if (config.showVillagerInformation()) {
            info = this.villagerTradeFavorites$merchant.profession();
        } else {
            info = new TranslationTextComponent(this.field_147002_h.func_223432_h() ? "villagertradefavorites.restock.capable" : "villagertradefavorites.restock.unavailable");
        }
        // Text is limited to the panel width minus 114 px, and to the screen width minus 4. For
        // example, a 276 px panel allows 162 px.
        final int maximumWidth = Math.max(1, Math.min(this.field_146999_f - 114, Math.max(1, this.field_230708_k_ - 4)));
        final int x = villagerTradeFavorites$clamp(this.field_147003_i + 107, Math.min(2, Math.max(0, this.field_230708_k_ - 1)),
                Math.max(0, this.field_230708_k_ - 2 - maximumWidth));
        final int y = villagerTradeFavorites$clamp(this.field_147009_r + 61, 0, Math.max(0, this.field_230709_l_ - 9));
        // The drawn text is trimmed to the width; the tooltip shows the full untrimmed component.
        final String shortened = this.field_230712_o_.func_238412_a_(info.getString(), maximumWidth);
        this.field_230712_o_.func_238421_b_(matrix, shortened, x, y, 0x606060);
        if (mouseX >= x && mouseX < x + maximumWidth && mouseY >= y && mouseY < y + 9) {
            this.func_238652_a_(matrix, info, mouseX, mouseY);
        }
    }

    @Unique
    private boolean villagerTradeFavorites$starsFitOutsideLeft() {
        return this.field_147003_i >= 18;
    }

    @Unique
    private int villagerTradeFavorites$starY(int row, int starHeight) {
        // Rows are 20 px apart when the screen has room for the star height plus six 20 px gaps.
        // Otherwise the spacing shrinks so the column fits. For example, a height of 100 with 16
        // px stars gives (100 - 16) / 6 = 14, a column of 100, and base y clamped to 0.
        final int spacing = this.field_230709_l_ >= starHeight + 120 ? 20 : Math.max(0, (this.field_230709_l_ - starHeight) / 6);
        final int columnHeight = starHeight + spacing * 6;
        final int baseY = villagerTradeFavorites$clamp(this.field_147009_r + 20, 0, Math.max(0, this.field_230709_l_ - columnHeight));
        return baseY + spacing * row;
    }

    @Unique
    private int villagerTradeFavorites$clamp(int value, int minimum, int maximum) {
        if (maximum < minimum) return minimum;
        return Math.max(minimum, Math.min(value, maximum));
    }
}
