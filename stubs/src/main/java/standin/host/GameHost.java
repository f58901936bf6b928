/*
 * Each run builds a fresh GameClassLoader over the mods and points the Mixin service at it, adds
 * each mod's not-yet-seen mixin configs, registers its client subscriber classes and runs the
 * session, then restores the context loader and closes the loader and jar file systems even on
 * failure.
 */
package standin.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.neoforged.bus.api.IEventBus;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for NeoForge's mod loader, one per JVM as Mixin allows only one transformer. Each run
 * makes a new game class loader over the mods, applies each mod's mixin configs from its
 * META-INF/neoforge.mods.toml with real Mixin, registers its client @EventBusSubscriber classes
 * on NeoForge.EVENT_BUS, and runs a session class (a BiConsumer of the game folder and the output)
 * inside the game.
 */
public final class GameHost {
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static GameHost instance;

    private final IMixinTransformer transformer;
    private final Set<String> mixinConfigs = new HashSet<>();

    private GameHost() {
        // The event bus logs through Log4j's API; with no Log4j implementation, its simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        transformer = StandInMixinService.transformerFactory.createTransformer();
    }

    /** Runs one game session with the given mod jars or classes folders. */
    public static synchronized void run(Path gameDirectory, List<Path> mods, String sessionClass, PrintStream out) throws Exception {
        if (instance == null) instance = new GameHost();
        instance.start(gameDirectory, mods, sessionClass, out);
    }

    private void start(Path gameDirectory, List<Path> mods, String sessionClass, PrintStream out) throws Exception {
        List<FileSystem> jars = new ArrayList<>();
        List<Path> roots = new ArrayList<>();
        URL[] urls = new URL[mods.size()];
        for (int i = 0; i < mods.size(); i++) {
            Path mod = mods.get(i).toRealPath();
            urls[i] = mod.toUri().toURL();
            if (Files.isDirectory(mod)) {
                roots.add(mod);
            } else {
                FileSystem jar = FileSystems.newFileSystem(mod);
                jars.add(jar);
                roots.add(jar.getPath("/"));
            }
        }
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        GameClassLoader loader = new GameClassLoader(urls, GameHost.class.getClassLoader(), transformer, sessionClass);
        StandInMixinService.gameLoader = loader;
        thread.setContextClassLoader(loader);
        try {
            Class.forName("net.neoforged.fml.loading.FMLPaths", true, loader)
                    .getMethod("loadAbsolutePaths", Path.class).invoke(null, gameDirectory);
            List<String> subscribers = new ArrayList<>();
            for (Path root : roots) subscribers.addAll(loadMod(root, out));
            IEventBus bus = (IEventBus) Class.forName("net.neoforged.neoforge.common.NeoForge", true, loader)
                    .getField("EVENT_BUS").get(null);
            // Every found subscriber goes on NeoForge.EVENT_BUS whatever bus its annotation names,
            // and no @Mod class is constructed, unlike NeoForge, which sends mod-bus subscribers
            // to the mod's own bus and instantiates each mod's entry class.
            for (String subscriber : subscribers) bus.register(Class.forName(subscriber, true, loader));
            @SuppressWarnings("unchecked")
            BiConsumer<Path, PrintStream> session = (BiConsumer<Path, PrintStream>) Class.forName(sessionClass, true, loader)
                    .getConstructor().newInstance();
            session.accept(gameDirectory, out);
        } finally {
            thread.setContextClassLoader(previous);
            loader.close();
            for (FileSystem jar : jars) jar.close();
        }
    }

    /** Applies the mod's mixin configs and gives its client subscriber classes. */
    private List<String> loadMod(Path root, PrintStream out) throws Exception {
        Config toml;
        try (Reader reader = Files.newBufferedReader(root.resolve("META-INF/neoforge.mods.toml"))) {
            toml = new TomlParser().parse(reader);
        }
        // Only javafml is accepted here, where NeoForge also loads mods declared with other
        // loaders such as lowcodefml.
        if (!"javafml".equals(toml.get("modLoader"))) throw new IllegalStateException("Not a javafml mod: " + root);
        for (Config mod : toml.<List<Config>>get("mods")) {
            out.println("Loading mod " + mod.get("modId") + " " + mod.get("version") + " (" + mod.get("displayName") + ")");
        }
        boolean first = mixinConfigs.isEmpty();
        for (Config mixin : toml.<List<Config>>getOrElse("mixins", List.of())) {
            String config = mixin.get("config");
            if (mixinConfigs.add(config)) Mixins.addConfiguration(config);
        }
        if (first && !mixinConfigs.isEmpty()) {
            // The side is fixed to CLIENT, where NeoForge sets it from the distribution that is
            // running.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        }
        List<String> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (isClientSubscriber(Files.readAllBytes(file))) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    subscribers.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return subscribers;
    }

    /** Reads the class file's annotations without loading the class: mixin classes must not be loaded. */
    private static boolean isClientSubscriber(byte[] classFile) {
        boolean[] client = {false};
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!SUBSCRIBER.equals(descriptor)) return null;
                client[0] = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!"value".equals(name)) return null;
                        client[0] = false;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String ignored, String enumDescriptor, String value) {
                                if ("CLIENT".equals(value)) client[0] = true;
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return client[0];
    }
}
