package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Entity: id, UUID, level, position, name and whether it is alive. */
public abstract class Entity {
    private static int nextId;

    private final int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private final String typeKey;
    private Level level;
    private double x;
    private double y;
    private double z;
    private Component customName;
    private boolean alive = true;

    protected Entity(Level level, String typeKey) {
        this.level = level;
        this.typeKey = typeKey;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public boolean isAlive() {
        return alive;
    }

    /** Removes the entity from its level, as when it dies. */
    public void discard() {
        alive = false;
        level.removeEntity(this);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public Component getDisplayName() {
        // Returns only the bare name. Minecraft's getDisplayName also applies the team format,
        // adds a hover event showing the entity, and sets the UUID as insertion text.
        return hasCustomName() ? customName : Component.translatable(typeKey);
    }
}
