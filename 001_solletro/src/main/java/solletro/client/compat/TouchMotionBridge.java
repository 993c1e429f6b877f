/*
 * Runs Touch & Motion's full-pose routine on the player model after Punchy's own poses, reaching
 * that mod only through reflection, and then copies the result onto the models that layers draw.
 * Each render state goes through a set order. capture records the PlayerModel for the state, apply
 * poses it and stores a PendingPose, remember passes the final parts back and stores a LayerPose,
 * and carryArmor and carryCape copy that pose onto other models. The state lives in weak maps
 * keyed by PlayerPoseState. Any reflective failure goes to fail, which turns the bridge off for
 * the rest of the session and clears every map.
 */
package solletro.client.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeverBlock;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

import solletro.client.PlayerAnimationEngine;
import solletro.client.PlayerPoseState;
import solletro.client.animation.ModelPose;
import solletro.client.animation.MotionSignals;
import solletro.client.animation.QuaternionAngles;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.HumanoidPose;
import solletro.client.render.PlayerModelRoot;

/**
 * Punchy side of the Touch & Motion integration: applies Touch & Motion's
 * full-pose routine after Punchy's poses and carries the result to layers.
 */
public final class TouchMotionBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Number of ticks after reeling in during which a held rod still counts as fishing, so Touch &
     * Motion is held back until the reel animation ends.
     */
    static final int REEL_TICKS = 16;
    /**
     * LEFT_ARM and RIGHT_ARM are bit flags that are OR-ed into protectedArms, so 3 protects both
     * arms and 0 protects neither.
     */
    public static final int LEFT_ARM = 1;
    public static final int RIGHT_ARM = 2;
    public static final String LEVER_USE_EVENT = "touch_lever_use";

    /**
     * Holds the model seen in capture for each state. apply acts only when that same instance
     * comes back, and the carry methods skip it because it already carries the pose. Weak keys let
     * entries go away with their state.
     */
    private static final Map<PlayerPoseState, PlayerModel> FRAMES = new WeakHashMap<>();
    /**
     * Set by apply and used up by remember, which links the two calls for one frame.
     */
    private static final Map<PlayerPoseState, PendingPose> APPLIED =
            new WeakHashMap<>();
    /**
     * Set by remember and read by hasPose, carryArmor and carryCape, so layers drawn after the
     * body can reuse the final pose.
     */
    private static final Map<PlayerPoseState, LayerPose> DRAWN = new WeakHashMap<>();
    /**
     * Status strings already logged for each player, so note logs each message only once.
     */
    private static final Map<AbstractClientPlayer, Set<String>> REPORTED =
            TweakerooCompat.playerStates();
    private static TouchMotionApi api;
    /**
     * failed is sticky: once it is set, api() returns null even though api is still assigned.
     */
    private static boolean initialized, failed;

    private record PendingPose(PlayerModel model, Matrix4f baseTorso,
            ModelPose baseBody) {
    }

    private record LayerPose(HumanoidPose pose, ModelPose baseBody) {
    }

    private TouchMotionBridge() {
    }

    /**
     * Runs the lookup at most once. initialized is set before the property check, so disabling via
     * solletro.touchMotion=false, or the mod being absent, stays in effect for the session.
     */
    private static TouchMotionApi api() {
        if (!initialized) {
            initialized = true;
            if (!Boolean.parseBoolean(
                    System.getProperty("solletro.touchMotion", "true"))) {
                return null;
            }
            try {
                ClassLoader loader = TouchMotionBridge.class.getClassLoader();
                // Probes for the runtime class without initializing it. If it is missing, the mod
                // is absent: the method returns null and failed stays unset.
                Class.forName("strm.touchnmotion.interaction.InteractionRuntime",
                        false, loader);
                // The resolver wraps ClassNotFoundException in IllegalStateException, so a missing
                // class found later inside TouchMotionApi comes out as a RuntimeException that
                // callers already catch.
                api = new TouchMotionApi(name -> {
                    try {
                        return Class.forName(name, false, loader);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
                LOGGER.info("[Punchy Moves] Touch & Motion linked: original "
                        + "full-pose routine");
            } catch (ClassNotFoundException absent) {
                return null;
            } catch (ReflectiveOperationException | RuntimeException
                    | LinkageError incompatible) {
                // A class that is present but incompatible disables the bridge through fail, and
                // api stays null.
                fail(incompatible);
            }
        }
        return failed ? null : api;
    }

    public static boolean manages(AbstractClientPlayer player) {
        if (player == null || AvatarRenderStateTracker.inGuiDoll()) {
            return false;
        }
        TouchMotionApi bridge = api();
        Minecraft minecraft = Minecraft.getInstance();
        if (bridge == null || minecraft == null
                || !PlayerAnimationEngine.hasPlayerAnimations()) {
            return false;
        }
        // The local player in first person is left to the normal path, since its body model is not
        // the one on screen.
        if (player == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
            return false;
        }
        try {
            // If the renderer is not a PlayerRenderer, the cast throws a RuntimeException, which
            // reaches fail and disables the bridge.
            PlayerRenderer renderer = (PlayerRenderer)
                    minecraft.getEntityRenderDispatcher().getRenderer(player);
            // For a customized model the result is false, and Touch & Motion's own hook poses it
            // instead of this bridge.
            boolean nativeModel = !bridge.customized(renderer.getModel());
            if (!nativeModel) {
                note(player, "custom EMF model: using Touch & Motion's existing hook");
            }
            return nativeModel;
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError incompatible) {
            fail(incompatible);
            return false;
        }
    }

    /**
     * Whether Touch & Motion's button-press interaction currently holds the
     * lever at the given position with the right arm.
     */
    public static boolean ownsLeverUse(AbstractClientPlayer player, BlockPos pos) {
        Block block = player.level().getBlockState(pos).getBlock();
        if (!(block instanceof LeverBlock) || !manages(player) || !eligible(player)
                || SpatialGuiCompat.posesAvatar(player)) {
            return false;
        }
        TouchMotionApi bridge = api();
        // bridge is not null here, because manages returns true only after api() has returned a
        // non-null value. Both settings default to true when they are absent.
        if (!bridge.compatEnabled(true)
                || !bridge.setting("touchnmotion.enabled", true)
                || !bridge.setting("buttonpress.enabled", true)) {
            return false;
        }
        // ACCESS is resolved once, when LeverContact is first used. It is null if any handle could
        // not be found.
        LeverContact contact = LeverContact.ACCESS;
        if (contact == null) {
            return false;
        }
        try {
            Object space = contact.space.invoke(null, player.level(), pos);
            Object target = contact.target.newInstance(space, pos, block);
            // Boolean.TRUE.equals maps a null or non-Boolean result to false. Errors here only
            // return false and do not call fail, so the bridge stays on.
            return Boolean.TRUE.equals(contact.holds.invoke(null,
                    player.getUUID(), "ButtonPress", contact.arm, target));
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError unavailable) {
            return false;
        }
    }

    /**
     * Reflective handles into Touch & Motion's interaction runtime; null when
     * they cannot be resolved.
     */
    private record LeverContact(Method space, Constructor<?> target, Method holds,
            Object arm) {
        private static final LeverContact ACCESS = find();

        private static LeverContact find() {
            try {
                String prefix = "strm.touchnmotion.interaction.";
                // Class.forName with one argument uses this class's loader and initializes the
                // class, unlike the lookup in api().
                Class<?> spaces = Class.forName(prefix + "SubLevels");
                Method at = spaces.getMethod("at", Level.class,
                        BlockPos.class);
                Class<?> target = Class.forName(prefix + "ContactTarget");
                Class<?> effector = Class.forName(prefix + "Effector");
                Class<?> runtime =
                        Class.forName(prefix + "InteractionRuntime");
                // The ContactTarget constructor is looked up by the return type of SubLevels.at,
                // so its first parameter matches whatever at returns.
                return new LeverContact(at,
                        target.getConstructor(at.getReturnType(),
                                BlockPos.class, Object.class),
                        runtime.getMethod("holds", UUID.class, String.class,
                                effector, Object.class),
                        effector.getField("RIGHT_ARM").get(null));
            } catch (ReflectiveOperationException | RuntimeException
                    | LinkageError unavailable) {
                return null;
            }
        }
    }

    public static void capture(PlayerPoseState state, EntityModel<?> model) {
        // Clears the previous frame's pending and drawn pose first, so a state that is no longer
        // managed cannot hand a stale pose to its layers.
        APPLIED.remove(state);
        DRAWN.remove(state);
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (AvatarRenderStateTracker.isGuiDoll(state)
                || !(model instanceof PlayerModel playerModel) || !manages(player)) {
            FRAMES.remove(state);
        } else {
            FRAMES.put(state, playerModel);
        }
    }

    public static void apply(AbstractClientPlayer player, PlayerModel model,
            PlayerPoseState state) {
        // Identity check: apply only poses the exact model that capture recorded for this state.
        if (FRAMES.get(state) != model || !manages(player)) {
            return;
        }
        APPLIED.remove(state);
        DRAWN.remove(state);
        TouchMotionApi bridge = api();
        try {
            // While SpatialGuiCompat poses the avatar, Touch & Motion is suspended without a log
            // note.
            if (SpatialGuiCompat.posesAvatar(player)) {
                bridge.suspend(player.getUUID());
            } else if (!eligible(player)) {
                bridge.suspend(player.getUUID());
                note(player, "pose suspended for an exclusive player state");
            } else {
                // baseTorso comes from begin and baseBody is taken before applyPose moves the
                // body. remember and the cape layer later need this pre-Touch-&-Motion body.
                Matrix4f baseTorso = bridge.begin(player.getUUID(), parts(model));
                ModelPose baseBody = ModelPose.capture(model.body);
                applyPose(bridge, player.getUUID(), model,
                        PlayerAnimationEngine.touchMotionProtectedArms(player));
                APPLIED.put(state, new PendingPose(model, baseTorso, baseBody));
                note(player, "original full pose applied after Punchy");
            }
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError incompatible) {
            fail(incompatible);
        }
    }

    public static void remember(AbstractClientPlayer player, PlayerModel model,
            PlayerPoseState state) {
        PendingPose pending = APPLIED.get(state);
        // Only the model that apply posed is remembered. The entry is then removed, so a second
        // call in the same frame does nothing.
        if (pending == null || pending.model != model) {
            return;
        }
        APPLIED.remove(state);
        TouchMotionApi bridge = api();
        // fail may have run after apply, in which case api() now returns null.
        if (bridge == null) {
            return;
        }
        try {
            bridge.remember(player.getUUID(), parts(model), pending.baseTorso);
            DRAWN.put(state, new LayerPose(HumanoidPose.capture(model), pending.baseBody));
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError incompatible) {
            fail(incompatible);
        }
    }

    public static boolean ridesBoats() {
        return riding("ride.boat");
    }

    public static boolean ridesMinecarts() {
        return riding("ride.minecart");
    }

    public static boolean seatsMinecartLegs() {
        // Minecart legs need both the general minecart setting and the legs setting.
        return riding("ride.minecart") && riding("ride.minecart.legs");
    }

    private static boolean riding(String key) {
        TouchMotionApi bridge = api();
        // Every riding option also needs the compat switch and the global enabled setting. Each
        // one defaults to true.
        return bridge != null && bridge.compatEnabled(true)
                && bridge.setting("touchnmotion.enabled", true)
                && bridge.setting(key, true);
    }

    public static boolean hasPose(PlayerPoseState state) {
        return !failed && DRAWN.containsKey(state);
    }

    public static boolean carryArmor(HumanoidModel<?> model,
            PlayerPoseState state) {
        // Returns true only when a stored pose was copied onto a model other than the one apply
        // posed.
        if (FRAMES.get(state) == model || !hasPose(state)) {
            return false;
        }
        DRAWN.get(state).pose().apply(model);
        return true;
    }

    public static void carryCape(PlayerModel model, PlayerPoseState state) {
        if (!hasPose(state) || FRAMES.get(state) == model) {
            return;
        }
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        TouchMotionApi bridge = api();
        if (player == null || bridge == null) {
            return;
        }
        try {
            // Customized models are left alone, which matches how manages skips them for the body.
            if (bridge.customized(model)) {
                return;
            }
            LayerPose pose = DRAWN.get(state);
            carryCapePose(bridge, player.getUUID(), model,
                    pose.pose().root(), pose.baseBody());
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError incompatible) {
            fail(incompatible);
        }
    }

    static void carryCapePose(TouchMotionApi bridge, UUID player, PlayerModel model,
            ModelPose root, ModelPose baseBody) throws ReflectiveOperationException {
        // Takes a snapshot of every part first, so that if carry throws the cape model goes back
        // to how it was before the error is rethrown.
        ModelPart[] affected = PlayerModelRoot.allParts(model)
                .toArray(ModelPart[]::new);
        ModelPose[] before = new ModelPose[affected.length];
        for (int i = 0; i < affected.length; i++) {
            before[i] = ModelPose.capture(affected[i]);
        }
        try {
            // Puts back the drawn root pose and the pre-Touch-&-Motion body before carry runs, so
            // it starts from the same base as the body model did.
            root.apply(PlayerModelRoot.root(model));
            baseBody.apply(model.body);
            bridge.carry(player, parts(model));
        } catch (ReflectiveOperationException | RuntimeException
                | LinkageError failure) {
            for (int i = 0; i < affected.length; i++) {
                before[i].apply(affected[i]);
            }
            throw failure;
        }
    }

    static boolean eligible(boolean alive, boolean sleeping, boolean flying,
            boolean swimming, boolean climbing) {
        // Pure predicate: any one of sleeping, flying, swimming or climbing, or being dead, rules
        // the player out.
        return alive && !sleeping && !flying && !swimming && !climbing;
    }

    static boolean fishing(boolean rodInHand, boolean lineOut, boolean swinging,
            int ticksSinceReel) {
        // With a rod in hand, reeling counts for REEL_TICKS ticks: 15 ticks after reeling gives
        // true, 16 gives false.
        return rodInHand && (lineOut || swinging || ticksSinceReel < REEL_TICKS);
    }

    private static boolean eligible(AbstractClientPlayer player) {
        // Spectators count as not alive. Elytra flight and riptide spin count as flying. Being in
        // water counts as swimming unless the player is riding something, because && binds tighter
        // than ||.
        return eligible(player.isAlive() && !player.isSpectator(),
                player.isSleeping(), player.isFallFlying() || player.isAutoSpinAttack(),
                player.getPose() == Pose.SWIMMING
                        || player.isInWater() && !player.isPassenger(),
                player.onClimbable()) && !fishing(player);
    }

    /**
     * A rod in either hand counts as fishing while the line is out, the arm is
     * swinging, or shortly after reeling in.
     */
    private static boolean fishing(AbstractClientPlayer player) {
        boolean rod = player.getMainHandItem().getItem() instanceof FishingRodItem
                || player.getOffhandItem().getItem() instanceof FishingRodItem;
        if (!rod) {
            return false;
        }
        MotionSignals signals = PlayerAnimationEngine.signals(player);
        // The line counts as out if a vanilla hook entity exists or the animation signals report
        // fishing.
        boolean line = player.fishing != null
                || signals != null && signals.fishing;
        // Without signals, sinceReel is Integer.MAX_VALUE, so the reel window never applies.
        int sinceReel = signals == null ? Integer.MAX_VALUE
                : MotionSignals.since(signals.reeled, player.tickCount);
        return fishing(true, line, player.swinging, sinceReel);
    }

    static Function<String, ModelPart> parts(PlayerModel model) {
        // Maps Touch & Motion's part names to model parts. Any other name gives null.
        return name -> switch (name) {
            case "root" -> PlayerModelRoot.root(model);
            case "head" -> model.head;
            case "body" -> model.body;
            case "left_arm" -> model.leftArm;
            case "right_arm" -> model.rightArm;
            case "left_leg" -> model.leftLeg;
            case "right_leg" -> model.rightLeg;
            default -> null;
        };
    }

    static void applyPose(TouchMotionApi bridge, UUID player, PlayerModel model) {
        // 0 protects no arms, so every limb keeps whatever Touch & Motion sets.
        applyPose(bridge, player, model, 0);
    }

    /**
     * Applies Touch & Motion to the original pose and then restores the
     * complete limbs that Punchy protects, moved along with any body change.
     * On failure every affected part is reset to its prior state.
     */
    static void applyPose(TouchMotionApi bridge, UUID player, PlayerModel model,
            int protectedArms) {
        // The body is taken before bridge.apply, so the change Touch & Motion makes to it can be
        // measured afterwards.
        ModelPose baseBody = ModelPose.capture(model.body);
        ModelPart[] affected = PlayerModelRoot.allParts(model).stream()
                .toArray(ModelPart[]::new);
        ModelPose[] poses = new ModelPose[affected.length];
        boolean[] visible = new boolean[affected.length];
        boolean[] skipDraw = new boolean[affected.length];
        // Visibility and skipDraw are saved along with the transform, since Touch & Motion may
        // change them and the rollback and restore both need them.
        for (int i = 0; i < affected.length; i++) {
            poses[i] = ModelPose.capture(affected[i]);
            visible[i] = affected[i].visible;
            skipDraw[i] = affected[i].skipDraw;
        }
        try {
            bridge.apply(player, parts(model));
            ModelPose movedBody = ModelPose.capture(model.body);
            // bodyDelta = moved × inverse(base) maps the old body frame onto the new one. For
            // example, if only y went from 0 to 2, it is a pure +2 y translation, so a protected
            // arm at y=2 ends at y=4. It is null when no arm is protected or the body did not
            // move, and then arms are restored exactly.
            Matrix4f bodyDelta = protectedArms != 0 && !baseBody.equals(movedBody)
                    ? transform(movedBody).mul(transform(baseBody).invert()) : null;
            if ((protectedArms & LEFT_ARM) != 0) {
                restore(model.leftArm, affected, poses, visible, skipDraw, bodyDelta);
            }
            if ((protectedArms & RIGHT_ARM) != 0) {
                restore(model.rightArm, affected, poses, visible, skipDraw, bodyDelta);
            }
        } catch (RuntimeException | LinkageError failure) {
            for (int i = 0; i < affected.length; i++) {
                poses[i].apply(affected[i]);
                affected[i].visible = visible[i];
                affected[i].skipDraw = skipDraw[i];
            }
            throw failure;
        }
    }

    private static Matrix4f transform(ModelPose pose) {
        // Builds translation, then Z·Y·X rotation, then scale. restore decodes this same order
        // with getTranslation, QuaternionAngles.zyx and getScale, so changing it here means
        // changing it there too.
        return new Matrix4f()
                .translation(pose.x(), pose.y(), pose.z())
                .rotateZYX(pose.zRot(), pose.yRot(), pose.xRot())
                .scale(pose.xScale(), pose.yScale(), pose.zScale());
    }

    /**
     * Restores a single limb's captured state and, when the body moved, carries
     * its old local transform through the body delta.
     */
    private static void restore(ModelPart part, ModelPart[] affected,
            ModelPose[] poses, boolean[] visible, boolean[] skipDraw,
            Matrix4f bodyDelta) {
        // Linear search for the part's index among the snapshots. A part that is not in affected
        // is left untouched.
        for (int i = 0; i < affected.length; i++) {
            if (affected[i] != part) {
                continue;
            }
            poses[i].apply(part);
            if (bodyDelta != null) {
                // The delta goes on the left, so the arm's saved local transform moves with the
                // body as though the two were rigidly joined.
                Matrix4f moved = new Matrix4f(bodyDelta)
                        .mul(transform(poses[i]));
                Vector3f position = moved.getTranslation(new Vector3f());
                Vector3f rotation = QuaternionAngles.zyx(
                        moved.getUnnormalizedRotation(new Quaternionf()));
                Vector3f scale = moved.getScale(new Vector3f());
                part.setPos(position.x, position.y, position.z);
                part.setRotation(rotation.x, rotation.y, rotation.z);
                part.xScale = scale.x;
                part.yScale = scale.y;
                part.zScale = scale.z;
            }
            // The flags are restored whether or not the body moved.
            part.visible = visible[i];
            part.skipDraw = skipDraw[i];
            return;
        }
    }

    private static void note(AbstractClientPlayer player, String status) {
        Minecraft minecraft = Minecraft.getInstance();
        // Logs only for the local player. Set.add returns false for a status already seen, so each
        // message appears once per player.
        if (minecraft != null && player == minecraft.player
                && REPORTED.computeIfAbsent(player, ignored -> new HashSet<>())
                .add(status)) {
            LOGGER.info("[Punchy Moves] Touch & Motion: {}", status);
        }
    }

    private static void fail(Throwable cause) {
        // The warning is logged only on the first failure. Later calls just clear the maps again.
        if (!failed) {
            LOGGER.warn("[Punchy Moves] Touch & Motion bridge disabled; "
                    + "retaining Punchy poses", cause);
        }
        failed = true;
        // Clearing the maps makes hasPose false and stops any carry, so layers go back to Punchy's
        // poses.
        FRAMES.clear();
        APPLIED.clear();
        DRAWN.clear();
    }
}
