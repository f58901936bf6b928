/*
 * Lists each visible offer as one line of text rather than drawing item icons as Minecraft does,
 * and greys out used-up offers instead of crossing them out. There is no scroll bar to drag: only
 * the wheel scrolls. A row click still chooses the offer and sends its list index.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Stand-in for Minecraft's MerchantScreen: seven trade rows of 20 pixels from 18 below the panel's
 * top, scrolled with the mouse wheel; a click on a row chooses that offer.
 */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int ROWS = 7;

    private int shopItem;
    int scrollOff;

    public MerchantScreen(MerchantMenu menu, Component title) {
        super(menu, title);
        imageWidth = 276;
    }

    private void postButtonClick() {
        menu.setSelectionHint(shopItem);
        menu.tryMoveItems(shopItem);
        minecraft.getConnection().send(new ServerboundSelectTradePacket(shopItem));
    }

    /** Each visible offer as one line; the chosen one is marked with "> ". */
    @Override
    protected void renderContents(GuiGraphicsExtractor graphics) {
        MerchantOffers offers = menu.getOffers();
        for (int row = 0; row < ROWS && scrollOff + row < offers.size(); row++) {
            MerchantOffer offer = offers.get(scrollOff + row);
            String mark = scrollOff + row == shopItem ? "> " : "  ";
            boolean outOfStock = offer.getUses() >= offer.getMaxUses();
            graphics.text(font, mark + offer, leftPos + 5, topPos + 24 + row * 20, outOfStock ? 0xffa0a0a0 : 0xff404040, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        double x = mouseX - leftPos;
        double y = mouseY - topPos - 18;
        int index = scrollOff + (int) Math.floor(y / 20);
        if (x < 5 || x >= 93 || y < 0 || y >= ROWS * 20 || index >= menu.getOffers().size()) return false;
        shopItem = index;
        postButtonClick();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int size = menu.getOffers().size();
        if (size > ROWS) scrollOff = Math.max(0, Math.min(size - ROWS, scrollOff - (int) scrollY));
        return true;
    }
}
