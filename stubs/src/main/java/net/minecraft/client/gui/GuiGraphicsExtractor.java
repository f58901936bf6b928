package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's GuiGraphicsExtractor: keeps what one frame drew, one line a call, so it can be printed. */
public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private String tooltip;

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d %d,%d #%08x", x1, y1, x2, y2, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text %d,%d #%08x \"%s\"", x, y, color, text));
    }

    /** The last tooltip set in a frame is the one shown. */
    public void setTooltipForNextFrame(Font font, Component tooltip, int x, int y) {
        this.tooltip = tooltip.getString();
    }

    public List<String> drawn() {
        return drawn;
    }

    public String tooltip() {
        return tooltip;
    }
}
