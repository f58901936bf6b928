package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the game's transforming class loader. Game, stand-in, mod and session classes are
 * loaded here first and pass through the Mixin transformer; everything else (Mixin, the event bus,
 * Gson, the host) comes from the parent.
 */
final class GameClassLoader extends URLClassLoader {
    private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "net.neoforged.", "com.mojang.", "standin.game.");

    private final IMixinTransformer transformer;
    private final String sessionClass;
    /** The session class's outer class with "$": nested classes beside the session belong to the game too. */
    private final String sessionNest;

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(URL[] mods, ClassLoader parent, IMixinTransformer transformer, String sessionClass) {
        super(mods, parent);
        this.transformer = transformer;
        this.sessionClass = sessionClass;
        this.sessionNest = sessionClass.split("\\$")[0] + "$";
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && isGameClass(name)) loaded = define(name);
            if (loaded == null) {
                try {
                    loaded = getParent().loadClass(name);
                } catch (ClassNotFoundException e) {
                    // Mixin makes some classes without a class file; the transformer gives their bytes.
                    loaded = define(name);
                    if (loaded == null) throw e;
                }
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    private boolean isGameClass(String name) {
        String path = name.replace('.', '/') + ".class";
        return (GAME_PACKAGES.stream().anyMatch(name::startsWith) && !name.startsWith("net.neoforged.bus."))
                || name.equals(sessionClass) || name.startsWith(sessionNest)
                || findResource(path) != null;
    }

    private Class<?> define(String name) {
        byte[] bytes = null;
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url != null) {
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return bytes == null ? null : defineClass(name, bytes, 0, bytes.length);
    }
}
