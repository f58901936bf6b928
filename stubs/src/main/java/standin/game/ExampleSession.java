package standin.game;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Items;

/**
 * The stand-in game's example, standing in for a player: join a world, right-click a villager with
 * five offers, star the third row, choose a row and close the screen, printing the screen as it goes.
 */
public final class ExampleSession implements BiConsumer<Path, PrintStream> {
    @Override
    public void accept(Path gameDirectory, PrintStream out) {
        Game game = new Game(gameDirectory, out);
        game.joinWorld("New World");
        Villager villager = game.spawnVillager("armorer", 2, 2,
                Game.offer(20, Items.WHEAT, 1, Items.EMERALD, 12, 12),
                Game.offer(1, Items.EMERALD, 6, Items.BREAD, 2, 16),
                Game.offer(5, Items.EMERALD, 1, Items.IRON_HELMET, 0, 12),
                Game.offer(24, Items.PAPER, 1, Items.EMERALD, 5, 16),
                Game.offer(10, Items.EMERALD, 1, Items.ENCHANTED_BOOK, 0, 0));
        game.rightClick(villager);
        game.openTrades(villager);
        game.printScreen("The villager's trades");
        game.clickStar(2);
        game.hoverStar(0);
        game.printScreen("After a click on the star of the third row");
        game.clickRow(0);
        game.printScreen("After choosing the first row");
        game.closeScreen();
        game.leave();
    }
}
