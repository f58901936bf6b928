package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's Level: a dimension, its game time and its entities by id. */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Identifier.withDefaultNamespace("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new HashMap<>();
    /**
     * Each level makes its own RegistryAccess. In Minecraft, the levels of one game share the
     * registries of their server or connection.
     */
    private final RegistryAccess registryAccess = new RegistryAccess();
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
