package net.minecraft.world.entity.vehicle;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's boat: its wood and the paddles its driver works (each turning π/8 a tick
 * while paddled). A player's use boards it. The driver's forward key rows both paddles and pushes
 * the boat along its facing, the back key pushes it back; a rider looks no more than 105 degrees
 * either way off its heading. There is no water, steering or damage here.
 */
public class Boat extends Entity {
    private final EntityType<? extends Boat> type;
    private final boolean[] paddleState = new boolean[2];
    private final float[] paddlePositions = new float[2];
    private Type variant = Type.OAK;
    private boolean inputUp;
    private boolean inputDown;
    /** Blocks a tick along the facing; negative while backing. */
    private float speed;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(level);
        this.type = type;
    }

    @Override
    public void tick() {
        super.tick();
        if (getControllingPassenger() == null) setInput(false, false);
        // Only the forward key moves the paddles, and both at once, while Minecraft also paddles
        // one side to steer and turns the boat, which never happens here.
        setPaddleState(inputUp, inputUp);
        // Each tick keeps 90 % of the speed; a held key adds 0.04 forward or 0.005 back.
        speed = speed * 0.9F + (inputUp ? 0.04F : 0.0F) - (inputDown ? 0.005F : 0.0F);
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        setPos(getX() - Mth.sin(yaw) * speed, getY(), getZ() + Mth.cos(yaw) * speed);
        for (int side = 0; side < 2; side++) {
            if (paddleState[side]) paddlePositions[side] += Mth.PI / 8.0F;
            else paddlePositions[side] = 0.0F;
        }
    }

    /** A use boards the boat, at once, as the client carries out each action here. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Sneaking still boards here, and the client starts the ride too, while in Minecraft
        // sneaking passes and only the server starts it.
        return player.startRiding(this) ? InteractionResult.sidedSuccess(level().isClientSide()) : InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    /** A boat is 22 px wide and 9 px high. */
    @Override
    public float getBbWidth() {
        return 1.375F;
    }

    @Override
    public float getBbHeight() {
        return 0.5625F;
    }

    @Override
    protected void positionRider(Entity passenger) {
        super.positionRider(passenger);
        clampRotation(passenger);
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        clampRotation(passenger);
    }

    /**
     * Seats the rider facing the boat's heading, and keeps its view's yaw (and the previous tick's
     * with it) within 105 degrees of it, where the rider can still reach the paddles.
     */
    protected void clampRotation(Entity passenger) {
        if (passenger instanceof LivingEntity rider) rider.yBodyRot = getYRot();
        float off = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float turnBack = Mth.clamp(off, -105.0F, 105.0F) - off;
        passenger.yRotO += turnBack;
        // Minecraft also turns the rider's head to the new yaw, while this stub leaves yHeadRot as
        // it was.
        passenger.setYRot(passenger.getYRot() + turnBack);
    }

    public EntityType<? extends Boat> getType() {
        return type;
    }

    /** The first passenger drives, when it is a living entity. */
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity driver ? driver : null;
    }

    /** The driver's movement keys, handed on each tick. */
    public void setInput(boolean up, boolean down) {
        inputUp = up;
        inputDown = down;
    }

    public void setPaddleState(boolean left, boolean right) {
        paddleState[0] = left;
        paddleState[1] = right;
    }

    public boolean getPaddleState(int side) {
        return paddleState[side];
    }

    /** The paddle's phase at the partial tick; 0 while it rests. */
    public float getRowingTime(int side, float partialTick) {
        return paddleState[side] ? Mth.lerp(partialTick, paddlePositions[side] - Mth.PI / 8.0F, paddlePositions[side]) : 0.0F;
    }

    /** Nothing hits boats here, so they never wobble. */
    public int getHurtTime() {
        return 0;
    }

    public int getHurtDir() {
        return 1;
    }

    public float getDamage() {
        return 0.0F;
    }

    /** The tilt of a bubble column under the boat; there are none here. */
    public float getBubbleAngle(float partialTick) {
        return 0.0F;
    }

    public Type getVariant() {
        return variant;
    }

    /** The wood; bamboo makes a raft. */
    public void setVariant(Type variant) {
        this.variant = variant;
    }

    public enum Type {
        OAK,
        BAMBOO;

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
