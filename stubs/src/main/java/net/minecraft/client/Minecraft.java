package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Stand-in for Minecraft's client: the level and player, the open screen, the connection, and the
 * singleplayer server or the server entry. Joining and leaving post ClientPlayerNetworkEvent.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private int width = 427;
    private int height = 240;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private ClientPacketListener connection;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins a singleplayer world (server set) or a multiplayer server (serverData set). */
    public void join(IntegratedServer server, ServerData serverData, ClientLevel level) {
        this.singleplayerServer = server;
        this.currentServer = serverData;
        this.connection = new ClientPacketListener();
        this.level = level;
        this.player = new LocalPlayer(level);
        level.addEntity(player);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void disconnect() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        singleplayerServer = null;
        currentServer = null;
        connection = null;
        level = null;
        player = null;
    }

    /** Posts ScreenEvent.Closing for the screen that is replaced. */
    public void setScreen(Screen screen) {
        if (this.screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(this.screen));
        // A null screen simply stays null here, while Minecraft opens the title screen in its
        // place when no level is loaded.
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
    }

    public void resizeDisplay(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(this, width, height);
    }

    /** Draws one frame of the open screen, after ScreenEvent.Render.Pre. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY));
            // The screen is drawn here even if Render.Pre was cancelled, and no Render.Post
            // follows, unlike NeoForge, which skips a cancelled screen and posts Render.Post after
            // drawing it.
            screen.render(graphics, mouseX, mouseY, 0);
        }
        return graphics;
    }
}
