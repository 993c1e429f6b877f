package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's entity: position and rotation with their previous-tick values for
 * interpolation, a tick counter, riding, and a box. There is no physics: what moves an entity sets
 * its position.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;

    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    /**
     * The flag starts true here, whereas in Minecraft it starts false.
     */
    private boolean onGround = true;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    protected Entity(Level level) {
        this.level = level;
    }

    public void tick() {
        xOld = xo = getX();
        yOld = yo = getY();
        zOld = zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Passengers tick after their vehicle, so they follow it to where it has moved.
        if (vehicle != null) vehicle.positionRider(this);
    }

    /** Puts a passenger on its seat: where the vehicle stands. */
    protected void positionRider(Entity passenger) {
        passenger.setPos(getX(), getY(), getZ());
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /** Places the entity with no interpolation from where it was. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xOld = xo = x;
        yOld = yo = y;
        zOld = zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Turns the view by a mouse move: 0.15 degrees a pixel, the pitch kept within ±90 degrees; the vehicle is told. */
    public void turn(double dx, double dy) {
        // Minecraft also adds the turn to yRotO and xRotO so the view moves at once; here they
        // stay, so getViewYRot and getViewXRot ease the turn in over the tick.
        setYRot(getYRot() + (float) dx * 0.15F);
        setXRot(Mth.clamp(getXRot() + (float) dy * 0.15F, -90.0F, 90.0F));
        if (vehicle != null) vehicle.onPassengerTurned(this);
    }

    /** A passenger turned its view; a vehicle may keep it within what its seat allows. */
    public void onPassengerTurned(Entity passenger) {}

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0);
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public float getBbWidth() {
        // The size is fixed here for every entity, whereas Minecraft takes it from the entity type
        // and pose.
        return 0.6F;
    }

    public float getBbHeight() {
        return 1.8F;
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /** Whether the viewer cannot see this entity: it is invisible and the viewer is no spectator (there are no teams here). */
    public boolean isInvisibleTo(Player viewer) {
        return isInvisible() && (viewer == null || !viewer.isSpectator());
    }

    public boolean isSpectator() {
        return false;
    }

    /** Nothing in the stand-in makes an entity sprint. */
    public boolean isSprinting() {
        return false;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isAlive() {
        // This stays true even after discard, whereas Minecraft's isAlive turns false once the
        // entity is removed.
        return true;
    }

    /** The stand-in's levels hold no fluids. */
    public boolean isInWater() {
        return false;
    }

    /** Swimming needs water, which the stand-in's levels do not hold. */
    public boolean isSwimming() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public boolean isUnderWater() {
        return false;
    }

    /** The block the entity stands on: the one just under its feet. */
    public BlockState getBlockStateOn() {
        return level.getBlockState(BlockPos.containing(getX(), getY() - 0.2, getZ()));
    }

    /** Whether a ray from a player's view can pick the entity. */
    public boolean isPickable() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A use at a point of the entity, relative to its position. */
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Takes the entity out of its level. */
    public void discard() {
        level.removeEntity(this);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean startRiding(Entity vehicle) {
        // This always returns true here, whereas Minecraft returns false for the current vehicle,
        // for a ride that would loop back to this entity, and when the vehicle cannot take the
        // rider.
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }
}
