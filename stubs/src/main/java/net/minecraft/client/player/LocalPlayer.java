package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's local player: the player the user controls. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    public Input input = new Input();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    /**
     * The movement keys held push the input, which a boat the player drives is handed; the jump
     * key pressed in the air tries to start a glide.
     */
    @Override
    public void tick() {
        input.up = minecraft.options.keyUp.isDown();
        input.down = minecraft.options.keyDown.isDown();
        boolean wasJumping = input.jumping;
        input.jumping = minecraft.options.keyJump.isDown();
        if (input.jumping && !wasJumping && !isPassenger()) tryToStartFallFlying();
        super.tick();
        if (getVehicle() instanceof Boat boat) boat.setInput(input.up, input.down);
    }
}
