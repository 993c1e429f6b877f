/*
 * Poses the local player's third-person avatar while a spatial container screen is open, and
 * records where the player points and clicks on that panel. beginFrame runs the per-frame state
 * machine: it sets the phase, restarts gesture state for a new screen, and decays the body offset
 * while closing. It also clears the interaction that captureInteraction then fills with panel
 * geometry and a smoothed followed point. afterClick and afterButton record a normalized click
 * position and press the gesture. applyArm, alignBody and showHand then read this shared static
 * state to move the model, turn the body and put the GUI-carried item in hand.
 */
package solletro.client.compat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

import solletro.client.PlayerPoseState;
import solletro.client.animation.PanelReach;
import solletro.client.compat.spatial.GuiCarriedItemVisual;
import solletro.client.compat.spatial.GuiInteractionGesture;
import solletro.client.compat.spatial.GuiPoseFade;
import solletro.client.compat.spatial.GuiTorsoReach;
import solletro.client.compat.spatial.PanelSeparation;
import solletro.client.compat.spatial.SpatialApiAdapter;
import solletro.client.compat.spatial.SpatialGeometryBridge;
import solletro.client.compat.spatial.SpatialInteractionFrame;
import solletro.client.compat.spatial.SpatialLayoutCoordinator;
import solletro.client.compat.spatial.SpatialWorldDepth;
import solletro.client.render.AvatarRenderStateTracker;
import solletro.client.render.HumanoidPose;
import solletro.client.render.PlayerModelRoot;
import solletro.mixin.client.AbstractContainerScreenAccessor;

/** Optional Moves GUI gestures for the spatial inventory. */
public final class SpatialGuiCompat {
    /**
     * beginFrame sets OPENING, ACTIVE, FALLBACK or CLOSING, reset sets INACTIVE, and
     * captureInteraction can switch to FALLBACK when no panel geometry is found.
     */
    public enum Phase { INACTIVE, OPENING, ACTIVE, CLOSING, FALLBACK }

    /**
     * Cleared on reset, on a new screen and on every closing frame; showHand feeds it the menu's
     * carried stack.
     */
    private static final GuiCarriedItemVisual CARRIED = new GuiCarriedItemVisual();
    /**
     * Pressed by clicks and updated once per frame in beginFrame; its reach and weight drive the
     * arm and body offsets in applyArm.
     */
    private static final GuiInteractionGesture GESTURE = new GuiInteractionGesture();
    private static Phase phase = Phase.INACTIVE;
    private static boolean warnedFull;
    /**
     * The screen seen on the previous frame; comparing it with client.screen detects a new screen,
     * and a container screen here while client.screen is null marks the start of closing.
     */
    private static Object screenOwner;
    /**
     * Panel geometry for the current frame; beginFrame nulls it, so applyArm only sees what
     * captureInteraction found since then.
     */
    private static SpatialInteractionFrame interaction;
    /**
     * Smoothed world-space point the hand chases; followedAt is its last update in nanoTime, with
     * 0 meaning no earlier sample.
     */
    private static Vec3 followed;
    private static long followedAt;
    /**
     * nanoTime deadline 560 ms after the latest click; until then the click position clickU/clickV
     * (0..1 screen fractions) can override the hover point.
     */
    private static long clickUntil;
    private static double clickU;
    private static double clickV;
    /**
     * Increments once per accepted click and is never reset, so callers can detect new clicks by
     * comparing values.
     */
    private static long clickSequence;
    public static long clickSequence() { return clickSequence; }
    /**
     * Last valid hover position as screen fractions, starting at the panel centre (0.5, 0.5).
     */
    private static double hoverU = .5;
    private static double hoverV = .5;
    /**
     * Persistent smoothing state handed to GuiTorsoReach each frame.
     */
    private static final Vector3f torsoAngles = new Vector3f();
    /**
     * Smoothed model-space offset of the whole body toward the panel, plus leg swing phase and
     * weight derived from how fast it moves.
     */
    private static float visualX;
    private static float visualZ;
    private static float stepPhase;
    private static float stepWeight;
    /**
     * Timestamp of the last motion update, used to derive dt; 0 makes the next dt zero.
     */
    private static long motionAt;
    private static final Vector2f gazeAngles = new Vector2f();
    private static long gazeAt;
    /**
     * nanoTime at which closing was first detected; 0 means not closing, which keeps exitWeight at
     * 0.
     */
    private static long closingAt;
    /**
     * Fade from the pose before GUI changes to the last GUI pose; rebuilt on each posed frame so
     * closing always starts from the latest pose.
     */
    private static GuiPoseFade exitPose;

    /**
     * Converts seconds since closing began into a fade weight through GuiPoseFade; returns 0
     * whenever no closing has been stamped.
     */
    public static float exitWeight() {
        if (closingAt == 0L) return 0f;
        return GuiPoseFade.weight((System.nanoTime() - closingAt) * 1e-9);
    }

    /** A captured pose together with the model it was captured from. */
    private record DrawnPose(Object source, HumanoidPose pose) {}
    /**
     * Keyed by object identity, not equals, so only the exact same state instance matches;
     * beginFrame clears it, so a capture lives for one frame.
     */
    private static final Map<PlayerPoseState, DrawnPose> DRAWN = new IdentityHashMap<>();

    /**
     * Re-applies the pose captured this frame for the same PlayerPoseState onto a different
     * model. Matching on both the state and the model tells which rig the state is currently
     * feeding.
     */
    public static boolean carryPose(HumanoidModel<?> model, PlayerPoseState state) {
        // Works only in FULL mode, and only while the camera is owned or an exit fade is still
        // running.
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL || (!ownsCamera() && exitWeight() == 0f)) return false;

        // The local player's GUI doll is never overwritten.
        if (AvatarRenderStateTracker.isGuiDoll(state)) return false;

        // The model the pose came from keeps its own pose; only a different model fed by the same
        // state receives the copy.
        DrawnPose drawn = DRAWN.get(state);
        if (drawn != null && drawn.source != model) {
            drawn.pose.apply(model);
            return true;
        }
        return false;
    }

    public static void rememberPose(PlayerModel<?> model, PlayerPoseState state) {
        // Uses the same gate as carryPose so captures exist exactly when they can be carried.
        if (SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL
                || (!ownsCamera() && exitWeight() == 0f)
                || AvatarRenderStateTracker.isGuiDoll(state)) return;
        // Only the local player's avatar is recorded; other players and GUI dolls leave the
        // registry untouched.
        AbstractClientPlayer player = AvatarRenderStateTracker.get(state);
        if (player == null || player != Minecraft.getInstance().player) return;

        // putIfAbsent keeps the first capture of the frame, so later models rendered from this
        // state cannot replace it.
        DRAWN.putIfAbsent(state, new DrawnPose(model, HumanoidPose.capture(model)));
    }

    private SpatialGuiCompat() {}

    /**
     * Returns everything to INACTIVE but leaves warnedFull, clickSequence, the hover and click
     * positions and gazeAngles untouched, so the fallback warning is logged at most once while the
     * class is loaded.
     */
    public static void reset() {
        DRAWN.clear();
        CARRIED.clear();
        GESTURE.reset();
        screenOwner = null;
        phase = Phase.INACTIVE;
        torsoAngles.zero();
        closingAt = 0L;
        exitPose = null;
        interaction = null;
        followed = null;
        clickUntil = 0L;
        followedAt = 0L;
        stepWeight = 0f;
        stepPhase = 0f;
        visualZ = 0f;
        visualX = 0f;
        gazeAt = 0L;
        motionAt = 0L;
    }

    public static boolean ownsCamera() {
        return SpatialGuiSettings.mode().on() && spatialCameraActive();
    }

    /** True while the spatial camera is active, opening or closing. */
    public static boolean spatialCameraActive() {
        Minecraft client = Minecraft.getInstance();
        // Any of the four adapter states counts, so the camera stays "active" through opening and
        // both kinds of closing.
        return client != null && client.level != null && client.player != null
                && SpatialApiAdapter.available()
                && (SpatialApiAdapter.active() || SpatialApiAdapter.opening() || SpatialApiAdapter.closing()
                    || SpatialApiAdapter.cameraClosing());
    }

    /**
     * FULL needs both the adapter and the geometry bridge; with only the adapter, beginFrame drops
     * to FALLBACK.
     */
    public static boolean fullSupported() {
        return SpatialApiAdapter.available() && SpatialGeometryBridge.available();
    }

    public static Phase phase() { return phase; }

    /**
     * For example, mode FULL with the geometry bridge missing gives "fallback", and any enabled
     * mode other than FULL gives "basic".
     */
    public static String statusKey() {
        if (!SpatialGuiSettings.mode().on()) return "off";
        if (!SpatialApiAdapter.available()) return "unavailable";
        return SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                ? fullSupported() ? "experimental" : "fallback" : "basic";
    }

    public static void beginFrame() {
        // Per-frame caches are cleared before any early return so stale captures and geometry from
        // the last frame never reach applyArm.
        DRAWN.clear();
        SpatialLayoutCoordinator.beginFrame();
        SpatialWorldDepth.beginFrame();
        interaction = null;
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || client.level == null
                || !SpatialGuiSettings.mode().on() || !SpatialApiAdapter.available()) {
            reset();
            return;
        }

        // && binds tighter than ||, so the null-screen test guards both the owner check and the
        // running-fade check.
        boolean spatialClosing = SpatialApiAdapter.closing() || SpatialApiAdapter.cameraClosing()
                || client.screen == null && (screenOwner instanceof AbstractContainerScreen
                || exitWeight() > 0f);
        // Only the first closing frame stamps the time, so the exit fade is measured from the
        // start of closing.
        if (spatialClosing && closingAt == 0L) closingAt = System.nanoTime();

        // A new screen outside of closing starts the gesture state over.
        if (screenOwner != client.screen && !spatialClosing) {
            closingAt = 0L; exitPose = null;
            CARRIED.clear();
            GESTURE.reset();
            followed = null;
            clickUntil = 0L;
            followedAt = 0L;
            hoverU = .5;
            hoverV = .5;
            torsoAngles.zero();
            gazeAt = 0L;
            screenOwner = client.screen;
        }

        if (spatialClosing) {
            long now = System.nanoTime();
            // dt is capped at 0.1 s and is 0 on the first sample; at dt = 0.05 the decay exp(-0.9)
            // ≈ 0.41 shrinks the offset to about 41% per frame.
            float dt = motionAt == 0L ? 0f : Math.min(.1f, (now - motionAt) * 1e-9f);
            motionAt = now;
            float decay = (float) Math.exp(-18f * dt);
            visualX *= decay;
            visualZ *= decay;
            stepWeight *= decay;
            CARRIED.clear();
            // Clearing the owner makes the null-screen trigger fire only once; closing then
            // continues through the adapter flags or a running exit fade.
            screenOwner = null;
            phase = Phase.CLOSING;
            // Passing false lets the gesture wind down instead of holding its press.
            GESTURE.update(false, System.nanoTime());
            return;
        }

        // Losing eligibility outside closing drops all state, including closingAt and exitPose.
        if (!eligible(client)) {
            reset();
            return;
        }

        // Opening takes precedence; FULL without geometry support keeps BASIC behaviour and logs
        // once.
        if (SpatialApiAdapter.opening()) phase = Phase.OPENING;
        else if (SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL && !fullSupported()) {
            phase = Phase.FALLBACK;
            if (!warnedFull) {
                warnedFull = true;
                LoggerFactory.getLogger("punchy_moves").warn(
                    "Spatial GUI experimental FULL adapter is unavailable for this API. Retaining BASIC gestures.");
            }
        } else {
            phase = Phase.ACTIVE;
        }

        if (phase == Phase.OPENING || phase == Phase.ACTIVE || phase == Phase.FALLBACK) {
            GESTURE.update(true, System.nanoTime());
        }
    }

    public static void captureInteraction(Vec3 camera) {
        Minecraft client = Minecraft.getInstance();
        // Geometry is only captured in FULL mode on an eligible container screen.
        if (client == null || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL || !eligible(client)) return;
        interaction = SpatialGeometryBridge.capture(client.screen, camera);
        boolean validHover = interaction != null;
        // Keep following after the cursor leaves the panel.
        if (interaction == null) interaction = SpatialGeometryBridge.geometry(client.screen, camera);
        if (interaction == null) {
            phase = Phase.FALLBACK;
            followed = null;
            return;
        }
        if (validHover) { hoverU = interaction.u(); hoverV = interaction.v(); }
        long now = System.nanoTime();
        // During the click window with REACH_ON_CLICK on, the target is the clicked spot;
        // otherwise it is the last hover spot.
        Vec3 target = now < clickUntil && SpatialGuiSettings.enabled(SpatialGuiSettings.Option.REACH_ON_CLICK)
                ? interaction.point(clickU, clickV) : interaction.point(hoverU, hoverV);
        // dt is clamped to 0..0.1 s and is 0 for the first sample.
        double dt = followedAt == 0L ? 0.0 : Math.max(0.0, Math.min(0.1, (now - followedAt) * 1.0e-9));
        followedAt = now;
        // Exponential smoothing at rate 30 during a click, 18 otherwise; at dt = 0.016 and rate 18
        // the point moves 1 − exp(−0.288) ≈ 25% of the way. It snaps to the target when there is
        // no previous point, smoothing is off, or the reach is essentially complete.
        followed = followed != null && SpatialGuiSettings.enabled(SpatialGuiSettings.Option.SMOOTH_TRANSITIONS)
                && !(GESTURE.reach(now) >= 0.999f)
                ? followed.lerp(target, 1.0 - Math.exp(-(now < clickUntil ? 30.0 : 18.0) * dt)) : target;
        // A found panel overrides any FALLBACK set earlier.
        phase = SpatialApiAdapter.opening() ? Phase.OPENING : Phase.ACTIVE;
    }

    public static void afterClick(AbstractContainerScreen<?> screen, Slot slot, ClickType type) {
        Minecraft client = Minecraft.getInstance();
        // Null or inactive slots and QUICK_CRAFT drag clicks are ignored, as are clicks on
        // anything but the current screen.
        if (client == null || screen != client.screen || slot == null || !slot.isActive()
                || type == ClickType.QUICK_CRAFT || !SpatialGuiSettings.mode().on()
                || !SpatialApiAdapter.available()
                || !eligible(client)) return;
        long now = System.nanoTime();
        clickSequence++;
        // In FULL the press depends on REACH_ON_CLICK; in other enabled modes it always happens.
        // The click position is recorded in either case.
        if (SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                ? SpatialGuiSettings.enabled(SpatialGuiSettings.Option.REACH_ON_CLICK) : true) {
            GESTURE.press(now);
            // Show the carried item in hand once the gesture makes contact.
            CARRIED.waitForContact(screen.getMenu(), GESTURE.contactAt());
        }
        AbstractContainerScreenAccessor at = (AbstractContainerScreenAccessor) screen;
        // Adds 8 to reach the centre of a 16-pixel slot, then normalizes; leftPos 100, slot.x 8,
        // width 400 gives (100 + 8 + 8) / 400 = 0.29.
        clickU = (at.solletro$leftPos() + slot.x + 8.0) / screen.width;
        clickV = (at.solletro$topPos() + slot.y + 8.0) / screen.height;
        // Opens a 560 ms window in which captureInteraction and applyArm favour the click
        // position.
        clickUntil = now + 560_000_000L;
    }

    /** Gives generic custom buttons the same click tracking as inventory slots. */
    public static void afterButton(AbstractContainerScreen<?> screen, double x, double y) {
        Minecraft client = Minecraft.getInstance();
        long now = System.nanoTime();
        // Unlike afterClick, only FULL mode with REACH_ON_CLICK records button clicks; x and y are
        // screen coordinates and are normalized the same way.
        if (client == null || screen != client.screen || !eligible(client)
                || SpatialGuiSettings.mode() != SpatialGuiSettings.Mode.FULL
                || !SpatialGuiSettings.enabled(SpatialGuiSettings.Option.REACH_ON_CLICK)) return;
        clickSequence++;
        clickU = x / screen.width;
        clickV = y / screen.height;
        clickUntil = now + 560_000_000L;
        GESTURE.press(now);
        CARRIED.waitForContact(screen.getMenu(), GESTURE.contactAt());
    }

    /** Applies the complete GUI gesture to the local player's avatar after vanilla setupAnim. */
    public static void applyArm(AbstractClientPlayer player, PlayerModel<?> model, PlayerPoseState state) {
        // Re-apply this frame's captured pose when the state is feeding another model.
        if (carryPose(model, state)) return;

        Minecraft client = Minecraft.getInstance();
        // Only the local player's avatar is posed, never the GUI doll, and only under
        // posesAvatar's camera or fade conditions.
        if (!posesAvatar(player) || client == null || AvatarRenderStateTracker.isGuiDoll(state)) return;

        // While closing, the exit fade replaces all live posing and blends back toward the pre-GUI
        // pose by exitWeight.
        if (closingAt != 0L && exitPose != null) {
            exitPose.apply(model, exitWeight());
            return;
        }

        // Outside eligibility nothing is reached.
        if (!eligible(client)) {
            // Keep the body offset only while the spatial GUI is closing.
            if (SpatialApiAdapter.closing()) translateParts(model, visualX, visualZ);
            return;
        }
        ModelPart arm = player.getMainArm() == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        // Snapshot before any GUI changes; it becomes the start pose of exitPose.
        HumanoidPose beforeGui = HumanoidPose.capture(model);

        // Gate ONLY when the recorded interaction targets a screen.
        long now = System.nanoTime();
        float weight = GESTURE.weight(now);
        // The reach needs FULL mode, this frame's interaction for the current screen, a followed
        // point, and either cursor following or an active click window.
        boolean gestureActive = SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL && interaction != null
                && followed != null && interaction.screen() == client.screen
                && (SpatialGuiSettings.enabled(SpatialGuiSettings.Option.FOLLOW_CURSOR)
                || (System.nanoTime() < clickUntil
                && SpatialGuiSettings.enabled(SpatialGuiSettings.Option.REACH_ON_CLICK)));
        if (gestureActive) {
            Vector3f target = PanelReach.toModel(followed.x, followed.y, followed.z,
                state.x, state.y, state.z, state.bodyRot, state.scale);
            long motionNow = System.nanoTime();
            float dt = motionAt == 0L ? 0f
                    : Math.min(.1f, (motionNow - motionAt) * 1e-9f);
            motionAt = motionNow;
            float reach = GESTURE.reach(motionNow);
            // X blends from a rest of ±12 toward the clamped target offset by reach, and Z is
            // clamped to ±16 after a −7 shift. At reach 0 the body sits at rest (X ±12, Z 0); at
            // reach 1 a 30-unit X gap clamps to 24.
            float restX = player.getMainArm() == HumanoidArm.LEFT ? -12f : 12f;
            float desiredX = restX + (Math.max(-24f, Math.min(24f, target.x - arm.x)) - restX) * reach;
            float desiredZ = Math.max(-16f, Math.min(16f, target.z - arm.z - 7f)) * reach;
            // Frame-rate independent smoothing at 14 per second; the same alpha also drives
            // stepWeight and the torso.
            float alpha = 1f - (float) Math.exp(-14f * dt);
            float oldX = visualX, oldZ = visualZ;

            // Keep the entire avatar on the camera side of the panel. The normal is
            // reconstructed in the current model pose from the world plane.
            Vec3 worldNormal = interaction.right()
                    .cross(interaction.up()).normalize();
            // The normal is flipped so it points toward the camera.
            if (worldNormal.dot(client.gameRenderer.getMainCamera().getPosition()
                    .subtract(interaction.center())) < 0.0) worldNormal = worldNormal.scale(-1.0);
            Vector3f panelCenter = PanelReach.toModel(
                    interaction.center().x, interaction.center().y,
                    interaction.center().z, state.x, state.y, state.z,
                    state.bodyRot, state.scale);
            // Transforming a point one unit along the normal and subtracting the transformed
            // centre gives the normal's direction in model space.
            Vec3 normalTip = interaction.center().add(worldNormal);
            Vector3f panelNormal = PanelReach.toModel(
                    normalTip.x, normalTip.y, normalTip.z,
                    state.x, state.y, state.z, state.bodyRot, state.scale)
                    .sub(panelCenter).normalize();
            // The offset is checked against the panel plane with a fixed height of 12 and a margin
            // of 9; only x and z are read back.
            Vector3f safeOffset = new Vector3f(desiredX, 12f, desiredZ);
            PanelSeparation.constrain(
                    safeOffset, panelCenter, panelNormal, 9f);
            desiredX = safeOffset.x;
            desiredZ = safeOffset.z;
            visualX += (desiredX - visualX) * alpha;
            visualZ += (desiredZ - visualZ) * alpha;
            // Snap onto the target once the remaining distance is negligible.
            if (Math.abs(desiredX - visualX) < 0.01f) visualX = desiredX;
            if (Math.abs(desiredZ - visualZ) < 0.01f) visualZ = desiredZ;

            // Step the legs while the avatar shifts, except in creative flight.
            float travel = (float) Math.hypot(visualX - oldX, visualZ - oldZ);
            // Speed is in model units per second; stepWeight eases toward min(1, speed / 80), so
            // 40 units/s aims at 0.5.
            float speed = dt > 0f ? travel / dt : 0f;
            boolean creativeFlight = player.getAbilities().instabuild
                    && player.getAbilities().flying;
            if (creativeFlight) {
                stepWeight = 0f;
                stepPhase = 0f;
            } else {
                stepPhase += travel * 0.45f;
                stepWeight += (Math.min(1f, speed / 80f) - stepWeight) * alpha;
            }
            // Translate the whole PlayerModel as one body carrying the reaching upper body.
            float baseX = PlayerModelRoot.root(model).x;
            float baseZ = PlayerModelRoot.root(model).z;
            PlayerModelRoot.root(model).x += visualX;
            PlayerModelRoot.root(model).z += visualZ;
            if (!creativeFlight) {
                // Legs swing in opposite directions with an amplitude of up to 0.5 radians scaled
                // by stepWeight.
                model.leftLeg.xRot += (float) Math.sin(stepPhase) * .5f * stepWeight;
                model.rightLeg.xRot -= (float) Math.sin(stepPhase) * .5f * stepWeight;
            }
            // Distance from the shifted shoulder pivot to the target.
            Vector3f targetDistanceVector = new Vector3f(target).sub(
                    PlayerModelRoot.root(model).x + arm.x, PlayerModelRoot.root(model).y + arm.y,
                    PlayerModelRoot.root(model).z + arm.z);
            float targetDistance = targetDistanceVector.length();
            // Smoothstep ramp from 4 to 14 units: at most 4 gives 0, at least 14 gives 1, and 9
            // gives 0.5 · 0.5 · (3 − 1) = 0.5.
            float proximity = Math.max(0f, Math.min(1f, (targetDistance - 4f) / 10f));
            proximity = proximity * proximity * (3f - 2f * proximity);
            // Bend the torso toward a near panel.
            if (SpatialGuiSettings.enabled(SpatialGuiSettings.Option.TORSO_FOLLOW))
                GuiTorsoReach.apply(model, arm, target, proximity * (.2f + .8f * GESTURE.reach(System.nanoTime())), torsoAngles, alpha);
            ItemStack carried = player.getMainArm() == HumanoidArm.LEFT
                    ? state.leftHandItemStack : state.rightHandItemStack;
            // With an item in the main hand, the target is pushed 3 units along the panel normal
            // toward the camera side.
            if (!carried.isEmpty()) target.fma(3f, panelNormal);
            PanelReach.apply(model.head, arm, weight);
            // The reach weight is never below 65% of proximity, even when the gesture weight is
            // lower.
            PanelReach.reachTo(PlayerModelRoot.root(model), arm, target,
                    proximity * Math.max(.65f, weight), new Vector3f());
            // The root's net displacement is moved onto the six parts, so the root ends the frame
            // unchanged.
            translateParts(model, PlayerModelRoot.root(model).x - baseX, PlayerModelRoot.root(model).z - baseZ);
            PlayerModelRoot.root(model).x = baseX;
            PlayerModelRoot.root(model).z = baseZ;
        } else {
            PanelReach.apply(model.head, arm, weight);
        }
        // Gaze follows the panel independently of the reach.
        if (SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL) {
            boolean followCursor = SpatialGuiSettings.enabled(SpatialGuiSettings.Option.FOLLOW_CURSOR);
            // Without cursor following, or with no hovered point, the gaze aims at the panel
            // centre; with no interaction at all the target is null.
            Vec3 point = interaction == null ? null : interaction.point(
                    followCursor ? hoverU : .5, followCursor ? hoverV : .5);
            Vector3f gazeTarget = point == null ? null : PanelReach.toModel(
                    point.x, point.y, point.z, state.x, state.y, state.z,
                    state.bodyRot, state.scale);
            // alpha is 1 on the first gaze frame or with smoothing off; otherwise exponential at
            // rate 18 with dt capped at 0.1 s.
            float alpha = gazeAt == 0L || !SpatialGuiSettings.enabled(SpatialGuiSettings.Option.SMOOTH_TRANSITIONS) ? 1f
                    : 1f - (float) Math.exp(-18.0 * Math.min(.1, (now - gazeAt) * 1.0e-9));
            gazeAt = now;
            PanelReach.lookAt(PlayerModelRoot.root(model), model.head, gazeTarget, gazeAngles, alpha);
        }
        // Rebuilt after every posed frame so a later closing fades from the latest GUI pose.
        exitPose = new GuiPoseFade(beforeGui, HumanoidPose.capture(model));
    }

    /**
     * Turns the body toward the anchored view yaw, fully while open and by exitWeight while
     * closing; the head yaw relative to the body is then clamped to ±85 degrees.
     */
    public static void alignBody(AbstractClientPlayer player, PlayerPoseState state, float partial) {
        if (!posesAvatar(player) || !SpatialLayoutCoordinator.active()) return;
        float yaw = SpatialApiAdapter.anchoredYaw(player.getViewYRot(partial));
        float weight = closingAt == 0L ? 1f : exitWeight();
        state.bodyRot = Mth.rotLerp(weight, state.bodyRot, yaw);
        float headYaw = Mth.rotLerp(partial, player.yHeadRotO, player.yHeadRot);
        state.yRot = Mth.clamp(Mth.wrapDegrees(headYaw - state.bodyRot), -85f, 85f);
    }

    /**
     * Shifts the six visible parts but not the model root.
     */
    private static void translateParts(PlayerModel<?> model, float x, float z) {
        for (ModelPart part : new ModelPart[] {
            model.head, model.body, model.leftArm, model.rightArm, model.leftLeg, model.rightLeg
        }) { part.x += x; part.z += z; }
    }

    /**
     * Requires a living, non-spectator player, a focused window, an active, non-closing
     * third-person spatial camera, and the adapter's screen being the current container screen.
     */
    private static boolean eligible(Minecraft client) {
        Object screen = SpatialApiAdapter.screen();
        return client.player != null && client.player.isAlive() && !client.player.isSpectator()
                && client.isWindowActive() && SpatialApiAdapter.active() && SpatialApiAdapter.thirdPerson()
                && !SpatialApiAdapter.closing() && screen instanceof AbstractContainerScreen && screen == client.screen;
    }

    public static boolean posesAvatar(AbstractClientPlayer player) {
        Minecraft client = Minecraft.getInstance();
        // The GUI doll itself is never posed.
        return player != null && client != null && player == client.player
                && !AvatarRenderStateTracker.inGuiDoll()
                && SpatialGuiSettings.mode().on()
                && (ownsCamera() && SpatialApiAdapter.thirdPerson() || exitWeight() > 0f);
    }

    /**
     * Unlike posesAvatar, ignores the exit fade, so equipped items reappear as soon as the camera
     * is released.
     */
    public static boolean hidesEquippedItems(AbstractClientPlayer player) {
        return SpatialGuiSettings.mode() == SpatialGuiSettings.Mode.FULL
                && player == Minecraft.getInstance().player && !AvatarRenderStateTracker.inGuiDoll()
                && ownsCamera() && SpatialApiAdapter.thirdPerson();
    }

    /**
     * While third person still has its rendered avatar, show only the item being carried in
     * the GUI cursor.
     */
    public static void showHand(AbstractClientPlayer player, PlayerPoseState state) {
        Minecraft client = Minecraft.getInstance();
        if (player == null || client == null || player != client.player
                || AvatarRenderStateTracker.inGuiDoll() || AvatarRenderStateTracker.isGuiDoll(state)) return;

        // Equipped items and use poses are stripped first, so only the carried stack set below can
        // appear in hand.
        if (hidesEquippedItems(player)) {
            // Equipped hands are hidden and any item-use pose is cleared.
            state.leftHandItemStack = ItemStack.EMPTY;
            state.rightHandItemStack = ItemStack.EMPTY;
            state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
            state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
            state.isUsingItem = false;
        }

        // Failing any requirement drops the carried visual; the hiding above still applies.
        if (!SpatialGuiSettings.mode().on() || !SpatialApiAdapter.available() || !eligible(client)
                || !SpatialGuiSettings.enabled(SpatialGuiSettings.Option.SHOW_GUI_CARRIED_ITEM_IN_HAND)) {
            CARRIED.clear();
            return;
        }
        // eligible has already confirmed client.screen is an AbstractContainerScreen.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) client.screen;
        // An empty result means nothing should be shown yet, so the hands keep whatever was set
        // above.
        ItemStack stack = CARRIED.update(screen.getMenu(), screen.getMenu().getCarried(), System.nanoTime());
        if (stack.isEmpty()) return;
        boolean left = player.getMainArm() == HumanoidArm.LEFT;
        if (left) state.leftHandItemStack = stack;
        else state.rightHandItemStack = stack;
    }
}
