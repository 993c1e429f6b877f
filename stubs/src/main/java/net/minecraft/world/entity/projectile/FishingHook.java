package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's fishing bobber: it lies where it was cast and is its owner's {@code fishing} until reeled in. */
public class FishingHook extends Entity {
    private final Player owner;

    public FishingHook(Player owner, Level level) {
        super(level);
        this.owner = owner;
        owner.fishing = this;
    }

    public Player getPlayerOwner() {
        return owner;
    }

    @Override
    public void discard() {
        super.discard();
        if (owner.fishing == this) owner.fishing = null;
    }
}
