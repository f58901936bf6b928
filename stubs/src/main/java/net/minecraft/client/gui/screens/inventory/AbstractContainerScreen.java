package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's AbstractContainerScreen: a centred panel with slots. A frame draws the
 * panel, posts ScreenEvent.Render.Background, draws the contents and labels, posts
 * ScreenEvent.Render.Foreground, then the widgets.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    public int getLeftPos() {
        return leftPos;
    }

    public int getTopPos() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xffc6c6c6);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Background(this, graphics, mouseX, mouseY));
        renderContents(graphics);
        for (Slot slot : menu.slots) {
            if (!slot.getItem().isEmpty()) graphics.text(font, slot.getItem().toString(), leftPos + slot.x, topPos + slot.y, 0xffffffff, true);
        }
        graphics.text(font, title.getString(), leftPos + 8, topPos + 6, 0xff404040, false);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderContents(GuiGraphicsExtractor graphics);

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= 0 && x < 16 && y >= 0 && y < 16) {
                // Every click here is PICKUP, while Minecraft sends QUICK_MOVE for a shift-click.
                slotClicked(slot, slot.index, button, ClickType.PICKUP);
                return true;
            }
        }
        return false;
    }

    /** Tells the server of the click and picks the slot's stack up. */
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType clickType) {
        minecraft.getConnection().send(new ServerboundContainerClickPacket(slotId, mouseButton, clickType));
        // The stack simply vanishes here, while Minecraft moves it onto the cursor as the carried
        // stack.
        slot.set(ItemStack.EMPTY);
    }
}
