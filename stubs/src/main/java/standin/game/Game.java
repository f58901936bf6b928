package standin.game;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Stand-in for the player at the keyboard, and for the server's answers: joins worlds and servers,
 * right-clicks villagers, clicks, scrolls and hovers on the trade screen, and prints each frame as
 * the stand-in game drew it. The example session and the tests drive the game through it.
 */
public final class Game {
    public final Minecraft minecraft = new Minecraft();
    private final Path gameDirectory;
    private final PrintStream out;
    private int mouseX = -1;
    private int mouseY = -1;
    private int printedPackets;
    private int spawnedVillagers;

    public Game(Path gameDirectory, PrintStream out) {
        this.gameDirectory = gameDirectory;
        this.out = out;
    }

    public static MerchantOffer offer(int costCount, Item cost, int resultCount, Item result, int uses, int maxUses) {
        return new MerchantOffer(new ItemCost(cost, costCount), Optional.empty(), new ItemStack(result, resultCount), uses, maxUses, 1, 0.05F);
    }

    public void joinWorld(String name) {
        spawnedVillagers = 0;
        minecraft.join(new IntegratedServer(gameDirectory.resolve("saves").resolve(name)), null, new ClientLevel(Level.OVERWORLD));
        out.println("== Joined the world " + name);
    }

    public void joinServer(String address) {
        spawnedVillagers = 0;
        minecraft.join(null, new ServerData("Server", address), new ClientLevel(Level.OVERWORLD));
        out.println("== Joined the server " + address);
    }

    public void leave() {
        minecraft.disconnect();
        out.println("== Left");
    }

    /** Moves the player to a new level of that dimension; entities stay behind. */
    public void travelTo(ResourceKey<Level> dimension) {
        minecraft.level = new ClientLevel(dimension);
        minecraft.player.setLevel(minecraft.level);
        minecraft.level.addEntity(minecraft.player);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) minecraft.level.tick();
    }

    /**
     * A villager that many blocks away from the player. The n-th villager spawned after joining
     * always has the same UUID, as the same villager loaded again from a saved world.
     */
    public Villager spawnVillager(String profession, int level, double distance, MerchantOffer... offers) {
        Villager villager = new Villager(minecraft.level,
                new VillagerData(Holder.direct(VillagerProfession.of(profession)), level), new MerchantOffers(List.of(offers)));
        villager.setUUID(new UUID(0, ++spawnedVillagers));
        villager.setPos(distance, 0, 0);
        minecraft.level.addEntity(villager);
        return villager;
    }

    public void rightClick(Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(minecraft.player, target));
    }

    /** The server opens the villager's trade screen with its own copy of the offers. */
    public void openTrades(Villager villager) {
        MerchantMenu menu = new MerchantMenu(new MerchantOffers(villager.getOffers()), villager.getVillagerData().level(), true);
        minecraft.setScreen(new MerchantScreen(menu, villager.getDisplayName()));
    }

    /** The server sends a new list of offers to the open screen. */
    public void receiveOffers(MerchantOffer... offers) {
        menu().setOffers(new MerchantOffers(List.of(offers)));
    }

    public MerchantMenu menu() {
        return screen().getMenu();
    }

    public void closeScreen() {
        minecraft.setScreen(null);
    }

    public void resize(int width, int height) {
        minecraft.resizeDisplay(width, height);
    }

    public void click(int x, int y) {
        screen().mouseClicked(x, y, 0);
    }

    public void clickRow(int row) {
        click(screen().getLeftPos() + 20, rowY(row));
    }

    /** Clicks the button beside the row, outside the row itself, when there is one. */
    public void clickStar(int row) {
        buttonBeside(row).ifPresent(star -> click(star.getX() + 1, star.getY() + 1));
    }

    public void hoverStar(int row) {
        buttonBeside(row).ifPresent(star -> hover(star.getX() + 1, star.getY() + 1));
    }

    /** Clicks the visible button whose label starts with the text. */
    public void clickButton(String label) {
        Button button = screen().children().stream()
                .filter(child -> child.visible && child.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new IllegalStateException("No button " + label));
        click(button.getX() + 1, button.getY() + 1);
    }

    public void clickResultSlot() {
        click(screen().getLeftPos() + 228, screen().getTopPos() + 45);
    }

    public void scroll(double amount) {
        screen().mouseScrolled(mouseX, mouseY, 0, amount);
    }

    public void hover(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Prints what one frame drew, its tooltip, and the packets sent since the last print. */
    public void printScreen(String heading) {
        GuiGraphicsExtractor graphics = minecraft.renderFrame(mouseX, mouseY);
        out.println("== " + heading);
        graphics.drawn().forEach(line -> out.println("  " + line));
        if (graphics.tooltip() != null) out.println("  tooltip \"" + graphics.tooltip().replace("\n", "\\n") + "\"");
        printPackets();
    }

    public void printPackets() {
        List<Object> sent = minecraft.getConnection().sent();
        for (; printedPackets < sent.size(); printedPackets++) out.println("  sent " + sent.get(printedPackets));
    }

    private MerchantScreen screen() {
        return (MerchantScreen) minecraft.screen;
    }

    private int rowY(int row) {
        return screen().getTopPos() + 18 + row * 20 + 10;
    }

    private Optional<Button> buttonBeside(int row) {
        int y = rowY(row);
        Optional<Button> button = screen().children().stream()
                .filter(child -> child.visible && child.getY() <= y && y < child.getY() + child.getHeight())
                .findFirst();
        if (button.isEmpty()) out.println("  (no button beside row " + row + ")");
        return button;
    }
}
