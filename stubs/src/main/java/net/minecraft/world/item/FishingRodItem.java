package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's fishing rod: a use casts the bobber 3 blocks ahead of the eye, the next reels it in. */
public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player.fishing != null) {
            player.fishing.discard();
        } else {
            FishingHook hook = new FishingHook(player, level);
            Vec3 cast = player.getEyePosition().add(player.getViewVector(1.0F).scale(3.0));
            // The hook is placed 3 blocks ahead at once, on either side, while Minecraft throws it
            // from the player with a velocity, on the server only.
            hook.moveTo(cast.x, cast.y, cast.z, 0.0F, 0.0F);
            level.addFreshEntity(hook);
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
