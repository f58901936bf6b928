package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

/** Stand-in for NeoForge's PlayerInteractEvent: a player's right-click, on the side of the player's level. */
public abstract class PlayerInteractEvent extends Event {
    private final Entity player;

    protected PlayerInteractEvent(Entity player) {
        this.player = player;
    }

    public LogicalSide getSide() {
        return player.level().isClientSide() ? LogicalSide.CLIENT : LogicalSide.SERVER;
    }

    /**
     * Carries no hand, item or cancellation result, all of which NeoForge's event has alongside
     * the target.
     */
    public static final class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Entity player, Entity target) {
            super(player);
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
