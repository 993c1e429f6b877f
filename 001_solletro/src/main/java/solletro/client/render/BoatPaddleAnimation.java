/*
 * Drives the client-side rowing animation for boats steered by a rowing client player, keeping
 * per-boat state in a weak map. Each boat tick advances a phase per side by a fixed step forward,
 * backward or not at all, and a Paddle per side smooths direction changes so that neither position
 * nor velocity jumps. Rendering calls beginFrame once per frame and then frame(), which samples
 * both paddles at the partial tick and passes them, a blend weight and the boat's RiderMotion to
 * BoatRowingPose.solve. The solved Frame is cached until the frame counter, the partial tick or
 * the boat's tick changes.
 */
package solletro.client.render;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.phys.Vec3;

import solletro.client.PlayerPoseState;

/** Keeps vanilla rowing as seed, then transitions into player paddling. */
public final class BoatPaddleAnimation
{
    /**
     * Phase advance per tick; sixteen ticks make one full 2π stroke.
     */
    private static final float STEP = Mth.PI / 8.0F;
    /**
     * Weak keys let despawned boats drop their animation state without an explicit removal.
     */
    private static final Map<Boat, Animation> BOATS = new WeakHashMap<>();
    /**
     * Counts render frames; together with the partial tick it decides when a cached solution is
     * stale.
     */
    private static long frame;

    private BoatPaddleAnimation() {}

    public record Pose(float pitch, float yaw) {}

    public record Frame(Pose left, Pose right, Vec3 leftGrip, Vec3 rightGrip, float torsoPitch, float weight, float torsoYaw)
    {
        public Frame(Pose left, Pose right, Vec3 leftGrip, Vec3 rightGrip, float torsoPitch, float weight)
        {
            this(left, right, leftGrip, rightGrip, torsoPitch, weight, 0.0F);
        }
    }

    public static void reset()
    {
        BOATS.clear();
    }

    public static void beginFrame()
    {
        frame++;
        BoatRowingPose.beginFrame();
    }

    /** Paddle pose for the given side and rowing phase. */
    public static Pose vanillaPose(int side, float phase)
    {
        // As sin(-phase) runs from -1 to 1, pitch moves between the two constants; at phase 0 the
        // factor is 0.5, giving the midpoint, about -0.654.
        float pitch = Mth.lerp(((float) Math.sin(-phase) + 1.0F) / 2.0F, -1.047_197_6F, -0.261_799_4F);
        // The yaw wave leads pitch by one radian; at phase 0, sin(1) ≈ 0.841 gives a factor of
        // about 0.921 and a yaw of about 0.661.
        float yaw = Mth.lerp(((float) Math.sin(-phase + 1.0F) + 1.0F) / 2.0F, -(Mth.PI / 4.0F), Mth.PI / 4.0F);
        // Side 1 mirrors yaw about π, so both oars swing symmetrically.
        return new Pose(pitch, side == 1 ? Mth.PI - yaw : yaw);
    }

    /**
     * Returns null, and forgets any state, when the boat has no rowing client player in control;
     * otherwise catches the state up to the boat's current tick.
     */
    private static Animation animation(Boat boat)
    {
        if (!(boat.getControllingPassenger() instanceof AbstractClientPlayer player) || !BoatRowingPose.isRower(player))
        {
            BOATS.remove(boat);
            return null;
        }

        Animation state = BOATS.computeIfAbsent(boat, ignored -> new Animation(boat));
        int elapsed = boat.tickCount - state.tick;
        // A backwards tick counter, a gap of more than 40 ticks or a new rower restarts from the
        // boat's own rowing state instead of replaying the missed ticks.
        if (elapsed < 0 || elapsed > 40 || state.rowerId != player.getId())
        {
            state = new Animation(boat);
            BOATS.put(boat, state);
            return state;
        }
        if (elapsed == 0)
        {
            return state;
        }

        // Backing is read once and applied to every tick being caught up.
        boolean reverse = backing(boat, player);
        for (int tick = 0; tick < elapsed; tick++)
        {
            state.previousWeight = state.weight;
            // Weight rises by 0.2 per tick, so it reaches full blend after five ticks.
            state.weight = Math.min(1.0F, state.weight + 0.2F);
            for (int side = 0; side < 2; side++)
            {
                // A raised paddle flag always rows forward; otherwise the paddle rows backward
                // while backing, or rests.
                int direction = boat.getPaddleState(side) ? 1 : reverse ? -1 : 0;
                if (boat instanceof ChestBoat)
                {
                    direction = -direction;
                }
                state.phase[side] += direction * STEP;
                // Wrapping only past 16 full turns keeps the float phase precise; Java's % keeps
                // the sign, so a negative phase stays negative.
                if (Math.abs(state.phase[side]) > 32.0F * Mth.PI)
                {
                    state.phase[side] %= Mth.TWO_PI;
                }
                state.paddles[side].tick(direction, state.phase[side]);
            }
        }
        state.tick = boat.tickCount;
        // Clearing the cached solution forces frame() to resolve the pose after any tick advance.
        state.solution = null;
        return state;
    }

    public static void tick(Boat boat)
    {
        animation(boat);
    }

    public static float weight(Boat boat, float partial)
    {
        Animation state = animation(boat);
        if (state == null)
        {
            return 0.0F;
        }
        float t = Mth.lerp(Mth.clamp(partial, 0.0F, 1.0F), state.previousWeight, state.weight);
        // Smootherstep 6t⁵−15t⁴+10t³ gives zero slope at both ends; t = 0.5 gives 0.5 and t = 0.2
        // gives about 0.058.
        return t * t * t * (10.0F + t * (-15.0F + 6.0F * t));
    }

    public static Frame frame(Boat boat, float partial)
    {
        return frame(boat, partial, null, null);
    }

    static Frame frame(Boat boat, float partial, PlayerModel model, PlayerPoseState renderState)
    {
        Animation state = animation(boat);
        if (state == null)
        {
            return null;
        }

        partial = Mth.clamp(partial, 0.0F, 1.0F);
        // Recomputes only when the render frame or partial tick has changed, or when a tick has
        // cleared the solution.
        if (state.frame != frame || state.partial != partial || state.solution == null)
        {
            Pose left = state.paddles[0].sample(partial);
            Pose right = state.paddles[1].sample(partial);
            // Chest boats row with negated direction, so each side's pose is mirrored and swapped
            // onto the other side.
            if (boat instanceof ChestBoat)
            {
                Pose originalLeft = left;
                left = oppositeSide(right);
                right = oppositeSide(originalLeft);
            }
            state.solution = BoatRowingPose.solve(boat, left, right,
                weight(boat, partial), partial, model, renderState, state.motion);
            state.frame = frame;
            state.partial = partial;
        }
        return state.solution;
    }

    public static void apply(ModelPart paddle, Pose pose)
    {
        paddle.xRot = pose.pitch();
        paddle.yRot = pose.yaw();
    }

    public static Pose oppositeSide(Pose pose)
    {
        return new Pose(pose.pitch(), Mth.PI - pose.yaw());
    }

    private static boolean backing(Boat boat, AbstractClientPlayer player)
    {
        if (player instanceof LocalPlayer local)
        {
            Input keys = local.input;
            return keys.down && !keys.up;
        }
        // Remote players' inputs aren't known here; infer backing from the
        // boat's movement against its facing.
        double yaw = Math.toRadians(boat.getYRot());
        // Projects the tick's horizontal displacement onto the forward vector (−sin yaw, cos yaw);
        // moving backwards by more than 0.01 blocks per tick counts as backing.
        return -Math.sin(yaw) * (boat.getX() - boat.xo) + Math.cos(yaw) * (boat.getZ() - boat.zo) < -0.01;
    }

    private static final class Animation
    {
        final Paddle[] paddles = {new Paddle(0, false, 0.0F), new Paddle(1, false, 0.0F)};
        final float[] phase = new float[2];
        int tick;
        /**
         * Compared with the current controller in animation() to detect a change of rower.
         */
        final int rowerId;
        float previousWeight;
        float weight;
        float partial;
        /**
         * Starts at -1 so the first frame() call never matches the cache.
         */
        long frame = -1L;
        Frame solution;
        final RiderMotion motion = new RiderMotion();

        Animation(Boat boat)
        {
            this.tick = boat.tickCount;
            // Relies on animation() having checked that the controlling passenger is present.
            this.rowerId = boat.getControllingPassenger().getId();
            for (int side = 0; side < 2; side++)
            {
                boolean chest = boat instanceof ChestBoat;
                // The phase starts from the boat's own rowing time, so the transition continues
                // from the vanilla stroke.
                phase[side] = boat.getRowingTime(side, 1.0F) * (chest ? -1 : 1);
                paddles[side] = new Paddle(side,
                    boat.getPaddleState(side) ? (chest ? -1 : 1) : 0, phase[side]);
            }
        }
    }

    /**
     * Damped spring response for the rider's torso and paddles, clamped per axis.
     * Updates at an unchanged time return the cached value, and gaps of more than
     * half a second snap straight to the target.
     */
    public static final class RiderMotion
    {
        /**
         * Torso output is clamped to about −0.785 to 0.611 radians; paddle responses act on
         * offsets from a base pose, clamped to ±1.2.
         */
        private final Response torso = new Response(16.0F, -0.7853982F, 0.61086524F);
        private final Response[] pitch = {new Response(20.0F, -1.2F, 1.2F), new Response(20.0F, -1.2F, 1.2F)};
        private final Response[] yaw = {new Response(20.0F, -1.2F, 1.2F), new Response(20.0F, -1.2F, 1.2F)};

        /**
         * Springs the difference between target and base, then adds it back to the base, so the
         * clamp limits only the deviation.
         */
        Pose paddle(int side, Pose base, Pose target, double time)
        {
            return new Pose(base.pitch() + pitch[side].update(target.pitch() - base.pitch(), time),
                base.yaw() + yaw[side].update(target.yaw() - base.yaw(), time));
        }

        public float torso(float target, double time)
        {
            return torso.update(target, time);
        }
    }

    private static final class Response
    {
        private final float rate;
        private final float minimum;
        private final float maximum;
        /**
         * NaN makes the first update snap straight to its target.
         */
        private double time = Double.NaN;
        private float value;
        private float velocity;

        Response(float rate, float minimum, float maximum)
        {
            this.rate = rate;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        float update(float target, double time)
        {
            // Non-finite input leaves the stored state, including the time, untouched.
            if (!Float.isFinite(target) || !Double.isFinite(time))
            {
                return value;
            }
            double dt = time - this.time;
            if (!Double.isFinite(this.time) || dt < 0.0D || dt > 0.5D)
            {
                this.time = time;
                this.value = target;
                this.velocity = 0.0F;
                return value;
            }
            if (dt == 0.0D)
            {
                return value;
            }

            // Closed-form critically damped step: x' = (x + (v + r·x)·dt)·e^(−r·dt) and v' = (v −
            // r·(v + r·x)·dt)·e^(−r·dt), with x measured from the target.
            float delta = value - target;
            float decay = (float) Math.exp(-rate * dt);
            float change = (velocity + rate * delta) * (float) dt;
            value = target + (delta + change) * decay;
            velocity = (velocity - rate * change) * decay;
            // Only the value is clamped; velocity carries on from the unclamped step.
            value = Mth.clamp(value, minimum, maximum);
            this.time = time;
            return value;
        }
    }

    /**
     * Blends one oar from its previous motion onto the vanilla swing whenever the rowing direction
     * changes.
     */
    public static final class Paddle
    {
        private final int side;
        private int direction;
        private float phaseEnd;
        private Pose offset = new Pose(0.0F, 0.0F);
        private Pose velocityOffset = new Pose(0.0F, 0.0F);
        /**
         * Time runs in units of 0.05 per tick and caps at 0.3; starting at 0.3 means no blend is
         * active at first.
         */
        private float previousTime = 0.3F;
        private float time = 0.3F;

        public Paddle(int side, boolean rowing, float phase)
        {
            this(side, rowing ? 1 : 0, phase);
        }

        public Paddle(int side, int direction, float phase)
        {
            this.side = side;
            this.direction = direction;
            this.phaseEnd = phase;
        }

        public void tick(boolean active, float phase)
        {
            tick(active ? 1 : 0, phase);
        }

        public void tick(int nextDirection, float phase)
        {
            // Captures the end-of-tick pose and velocity under the old direction, then stores the
            // gap to the new target at partial 0 as offsets that fade out.
            if (nextDirection != direction)
            {
                // Preserve both position and velocity, eliminating either step or kink.
                Pose position = sample(1.0F);
                Pose velocity = velocity(1.0F);
                direction = nextDirection;
                phaseEnd = phase;
                Pose target = target(0.0F);
                Pose speed = targetVelocity(0.0F);
                offset = new Pose(position.pitch() - target.pitch(), position.yaw() - target.yaw());
                velocityOffset = new Pose(velocity.pitch() - speed.pitch(), velocity.yaw() - speed.yaw());
                // Restarts the blend clock so this tick interpolates from 0 to 0.05.
                previousTime = 0.0F;
                time = 0.05F;
            }
            else
            {
                previousTime = time;
                time = Math.min(0.3F, time + 0.05F);
            }
            phaseEnd = phase;
        }

        public Pose sample(float partial)
        {
            partial = Mth.clamp(partial, 0.0F, 1.0F);
            Pose target = target(partial);
            float s = progress(partial);
            // Quintic fade of the position offset from 1 to 0 with zero slope at both ends.
            float positionWeight = 1.0F - s * s * s * (10.0F + s * (-15.0F + 6.0F * s));
            // This weight starts at 0 with slope 1 and ends with value and slope 0, so the initial
            // velocity offset is carried in and then dissolved.
            float velocityWeight = duration() * (s - s * s * s * (6.0F + s * (-8.0F + 3.0F * s)));
            return new Pose(
                target.pitch() + offset.pitch() * positionWeight + velocityOffset.pitch() * velocityWeight,
                target.yaw() + offset.yaw() * positionWeight + velocityOffset.yaw() * velocityWeight);
        }

        private Pose velocity(float partial)
        {
            Pose target = targetVelocity(partial);
            float s = progress(partial);
            // Derivatives of the sample() weights with respect to time, which keeps the velocity
            // consistent with sample().
            float p = -30.0F * s * s * (1.0F - s) * (1.0F - s) / duration();
            float v = 1.0F - s * s * (18.0F + s * (-32.0F + 15.0F * s));
            return new Pose(
                target.pitch() + offset.pitch() * p + velocityOffset.pitch() * v,
                target.yaw() + offset.yaw() * p + velocityOffset.yaw() * v);
        }

        /**
         * Active strokes finish their blend in three ticks (0.15), resting ones in six (0.30).
         */
        private float duration()
        {
            return direction != 0 ? 0.15F : 0.30F;
        }

        private float progress(float partial)
        {
            return Mth.clamp(Mth.lerp(partial, previousTime, time) / duration(), 0.0F, 1.0F);
        }

        private float phase(float partial)
        {
            // Interpolates across the last step, from the phase before this tick to phaseEnd.
            return Mth.lerp(partial, phaseEnd - direction * STEP, phaseEnd);
        }

        private Pose target(float partial)
        {
            // A resting paddle holds the phase-0 pose.
            return vanillaPose(side, direction != 0 ? phase(partial) : 0.0F);
        }

        private Pose targetVelocity(float partial)
        {
            if (direction == 0)
            {
                return new Pose(0.0F, 0.0F);
            }
            float phase = phase(partial);
            // Converts a step of π/8 per 0.05 time units into phase per time unit, about 7.85.
            float speed = direction * STEP / 0.05F;
            // Derivative of vanillaPose: half of each lerp range (π/8 for pitch, π/4 for yaw)
            // times the derivative of its sine.
            float pitch = -(Mth.PI / 8.0F) * (float) Math.cos(-phase) * speed;
            float yaw = -(Mth.PI / 4.0F) * (float) Math.cos(-phase + 1.0F) * speed;
            // The mirrored side's yaw is π − yaw, so its rate is negated.
            return new Pose(pitch, side == 1 ? -yaw : yaw);
        }
    }
}
