package standin.host;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * The stand-in game's start: java -jar standin-game.jar GAME_FOLDER [SESSION_CLASS]. It loads the
 * mod jars (or classes folders) in GAME_FOLDER/mods and runs the session, by default the example
 * session that stands in for a player.
 */
public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: java -jar standin-game.jar GAME_FOLDER [SESSION_CLASS]");
            System.exit(2);
        }
        Path gameDirectory = Path.of(args[0]).toAbsolutePath();
        Path modsDirectory = gameDirectory.resolve("mods");
        List<Path> mods = List.of();
        if (Files.isDirectory(modsDirectory)) {
            try (Stream<Path> files = Files.list(modsDirectory)) {
                mods = files.filter(path -> Files.isDirectory(path) || path.toString().endsWith(".jar")).sorted().toList();
            }
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        GameHost.run(gameDirectory, mods, args.length > 1 ? args[1] : "standin.game.ExampleSession", out);
    }
}
