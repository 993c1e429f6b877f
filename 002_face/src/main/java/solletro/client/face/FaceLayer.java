/*
 * Draws an animated face on a player's head as stacks of small flat quads laid just in front of
 * the head or hat layer. render checks the player, skin and distance, then packs the frame's
 * expression, colours and glow into a Parts record. drawPlane walks that record's pieces once per
 * buffer: skin, marks and up to two emissive passes. Pieces are built once per plane per call and
 * cached in a Cuts object. Building the face plane first builds the hat plane, because the hat
 * plane records the backings that the face plane fills. Effect overlays are either drawn at once
 * or queued for drawLate, which draws them through one shared static buffer.
 */
package solletro.client.face;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

import solletro.client.face.api.FacePose;

/** The animated face on every visible head. */
public final class FaceLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Pixels lifted off the face plane, per kind of piece. */
    private static final float WHITE_LIFT = 0.01f;
    /**
     * Lifts grow with drawing order, so later kinds sit in front of earlier ones: pupils over
     * whites, glints over pupils, lids over glints, and forehead marks in front of everything.
     */
    private static final float PUPIL_LIFT = 0.012f;
    private static final float GLINT_LIFT = 0.013f;
    private static final float PATCH_LIFT = 0.014f;
    private static final float MARK_LIFT = 0.016f;
    private static final float TEAR_LIFT = 0.017f;
    private static final float LID_LIFT = 0.02f;
    private static final float INK_LIFT = 0.023f;
    private static final float BLINK_LIFT = 0.026f;
    private static final float UNDER_LIFT = 0.027f;
    private static final float COVER_LIFT = 0.028f;
    private static final float BROW_LIFT = 0.029f;
    private static final float TOP_LIFT = 0.032f;
    /** Glow passes sit slightly above their base pieces. */
    private static final float GLOW_LIFT = 0.0005f;
    /**
     * Passed to FaceEffects.placed as a distance, and squared in view (2 × 2 = 4) for the
     * outside-world head test.
     */
    private static final float WORLD_REACH = 2f;
    /**
     * Height that view pushes through the layer's current pose, before the head transform, to find
     * the player's anchor point relative to the camera.
     */
    private static final float FEET = 1.501f;
    /**
     * Compared against a squared distance, so faces stop drawing beyond 64 × 64 = 4096 squared
     * units.
     */
    private static final double FACE_RANGE = 64;
    /**
     * Starting byte capacity of the shared immediate buffer that drawLate creates.
     */
    private static final int LATE_BYTES = 65536;
    /**
     * Glow is allowed within 16 units, tested as a squared distance of 256.
     */
    private static final double GLOW_RANGE = 16;

    /**
     * Kind bits matched against an Out glow mask. OTHER is 0, so a piece of that kind never glows
     * whatever the mask holds.
     */
    private static final int OTHER = 0, WHITE = 1, PUPIL = 2, BROW = 4, SPARKLE = 8;

    /**
     * Created on the first drawLate call that has work, then reused by every later call.
     */
    private static MultiBufferSource.BufferSource lateBuffers;

    /**
     * within clamps a texel share to [0.001, 0.999], so sampling never lands exactly on a texel
     * border.
     */
    private static final float INSET = 0.001f;
    /**
     * Passed to rig.pupilShift as the allowance a pupil gets past the eye's edge.
     */
    private static final float PAST_EDGE = 0.3f;
    /**
     * Threshold below which offsets, sizes and factors count as zero, so float noise draws
     * nothing.
     */
    private static final float STILL = 0.01f;
    /**
     * Skin texel offsets: face texels sit at column 8 + col and hat texels at column 40 + col,
     * both at row 8 + row.
     */
    private static final int HAT = 40, FACE = 8;
    /**
     * Skin texture size in texels, used to turn texel indices into 0–1 UVs.
     */
    private static final float SKIN = 64f;
    /**
     * Alpha that alpha() gives an invisible player, about 15% opacity.
     */
    private static final int GHOST_ALPHA = 38;

    static final ResourceLocation MARKS   = ResourceLocation.fromNamespaceAndPath("punchy_moves", "textures/face/marks.png");
    static final ResourceLocation EFFECTS = ResourceLocation.fromNamespaceAndPath("punchy_moves", "textures/face/fx.png");

    /** 5x5 vein pattern; each '#' becomes one half-texel mark. */
    private static final String[] VEIN = {
            ".#.#.",
            "##.##",
            ".....",
            "##.##",
            ".#.#."
    };

    public FaceLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Returns at the first failed check, so nothing is drawn for spectators, for invisible or
     * hidden heads, past FACE_RANGE, or without a rig or with zero alpha.
     */
    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int light,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!FaceSettings.faces()) return;

        FacePose state = FaceStates.pose(player, getParentModel(), ageInTicks);
        if (state == null || state.isSpectator() || state.skinTexture() == null) return;
        if (state.isInvisibleToPlayer()) return;
        PlayerModel<AbstractClientPlayer> model = getParentModel();

        if (!model.head.visible) return;
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        // Squared distance from the dispatcher's camera, compared with 64² so no square root is
        // needed.
        if (dispatcher.distanceToSqr(player) > FACE_RANGE * FACE_RANGE) return;

        ResourceLocation skin = state.skinTexture();
        boolean withHat = FaceStates.withHat(model.hat.visible, skin);
        boolean isSelf  = FaceStates.own(player);

        // A skin without a rig gets no face at all.
        FaceRig rig = FaceSkins.rig(skin, withHat, isSelf);
        if (rig == null) return;
        int alpha = alpha(state, player);
        if (alpha <= 0) return;
        FaceReactions.Frame frame = FaceObserver.frame(state, player, model);
        FaceStyle style = FaceSkins.style(skin, isSelf);

        // With onHat set, every piece goes on the hat plane and the face plane is skipped.
        boolean onHat = withHat && style.overHat();
        // Any partial alpha switches to translucent render types. Full opacity uses cutout types
        // without back-face culling.
        boolean isGhost = alpha < 255;
        RenderType skinType = isGhost
                ? RenderType.entityTranslucent(skin)
                : RenderType.entityCutoutNoCull(skin);
        RenderType marksType = isGhost
                ? RenderType.entityTranslucent(MARKS)
                : RenderType.entityCutoutNoCull(MARKS);
        FacePalette palette = FacePalette.of(skin, rig, withHat);
        /* Glow only on visible players within glow range, and only while the style's level is above zero. */
        boolean canGlow = !state.isInvisible()
                && Minecraft.getInstance().getEntityRenderDispatcher().distanceToSqr(player)
                        <= GLOW_RANGE * GLOW_RANGE;
        // A null view means no effects. A non-world view draws the effects as a doll, gives a full
        // level of 1 instead of the night factor, and selects Depth.DOLL.
        FaceEffects.View effectView = view(player, partialTick, pose);
        // The night factor only matters for night-only styles in a dimension whose time moves;
        // otherwise night() returns 1.
        float level = FaceEffects.level(style, frame.age(),
                effectView != null && !effectView.world() ? 1f : night(style));
        // A zero level turns off glow even within range, so both glow masks below become 0 and
        // drawPlane stops after the marks pass.
        canGlow &= level > 0;
        // A new Cuts per call means each plane's pieces are built at most once per render and then
        // reused by every pass. The right glow comes from light(0) and the left from light(1).
        Parts parts = new Parts(rig, frame, palette, onHat, light,
                LivingEntityRenderer.getOverlayCoords(player, 0f), alpha, style.sparkle(), style.sparkleColor(),
                style.lineColor(), style.rightLid(), style.leftLid(),
                canGlow ? style.light(0).glow() : 0,
                canGlow ? style.light(1).glow() : 0, level, style.brows(),
                effectView != null && !effectView.world() ? Depth.DOLL : Depth.WORLD, new Cuts(),
                FaceVoxels.size(model.hat));
        // The body matrix is captured before the head transform, because it is handed to
        // FaceEffects.scene alongside the head pose.
        Matrix4f body = pose(pose, model.body);

        pose.pushPose();
        model.head.translateAndRotate(pose);
        // The scene is built while the head transform is on the stack, so it receives the head's
        // matrix. Invisible players get no effects.
        FaceEffects.Scene effectScene = !state.isInvisible() && effectView != null
                ? FaceEffects.scene(player.getId(), style, rig, frame, palette,
                        onHat, pose.last().pose(), body, effectView, alpha, level)
                : null;
        // Uses the head transform that is current at this point.
        if (!onHat) drawPlane(buffers, pose, skin, skinType, marksType, parts, false);
        // The hat plane is also needed when sweat or anger shows, because forehead() only draws on
        // the hat plane.
        boolean overHat = onHat || usesHat(rig, palette)
                || frame.sweat() > FaceTuning.MARK_SHOWS || frame.anger() > FaceTuning.MARK_SHOWS;
        if (overHat) {
            // Pop then push swaps the head transform for the hat transform while keeping the stack
            // balanced for the pop below.
            pose.popPose();
            pose.pushPose();
            model.hat.translateAndRotate(pose);
            drawPlane(buffers, pose, skin, skinType, marksType, parts, true);
        }
        pose.popPose();
        // Effects that FaceEffects.later defers are left for drawLate; the rest are drawn now into
        // this render's buffers.
        if (effectScene != null && !FaceEffects.later(effectScene)) drawEffects(buffers, effectScene);
    }

    /**
     * Returns the part's world matrix without leaving it on the stack.
     */
    private static Matrix4f pose(PoseStack pose, ModelPart part) {
        pose.pushPose();
        part.translateAndRotate(pose);
        // Copied before popPose, so the caller keeps its own matrix, separate from the stack's
        // entry.
        Matrix4f p = new Matrix4f(pose.last().pose());
        pose.popPose();
        return p;
    }

    private static float night(FaceStyle style) {
        ClientLevel level = Minecraft.getInstance().level;
        // Returns 1 (full level) unless the style is night-only, a level is loaded and its time is
        // not fixed.
        if (!style.nightOnly() || level == null || level.dimensionType().hasFixedTime()) return 1f;
        return FaceFx.night(level.getDayTime());
    }

    /** Draws the effect scenes that were deferred to the late pass. */
    public static void drawLate() {
        // Draws every queued scene in one batch with the model-view stack rotated by the camera's
        // look and up vectors. The order matters: push and apply, draw, flush with endBatch while
        // the rotation still holds, then pop and re-apply to restore the previous matrix.
        List<FaceEffects.Scene> waiting = FaceEffects.takeWaiting();
        // Returns before touching the buffer or matrix stack when nothing is queued.
        if (waiting.isEmpty()) return;
        if (lateBuffers == null) lateBuffers = MultiBufferSource.immediate(new ByteBufferBuilder(LATE_BYTES));
        Matrix4fStack view = RenderSystem.getModelViewStack();
        view.pushMatrix();
        view.mul(FaceEffects.viewRotation(
                Minecraft.getInstance().gameRenderer.getMainCamera().getLookVector(),
                Minecraft.getInstance().gameRenderer.getMainCamera().getUpVector()));
        RenderSystem.applyModelViewMatrix();
        for (FaceEffects.Scene scene : waiting) drawEffects(lateBuffers, scene);
        // Flushes the immediate buffer while the rotated matrix is still applied.
        lateBuffers.endBatch();
        view.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    public static void worldPass(boolean armed) {
        FaceEffects.worldPass(armed);
    }

    /** Where this face's overlay effects draw, or {@code null} for none. */
    private static FaceEffects.View view(AbstractClientPlayer player, float partialTick, PoseStack pose) {
        // Returns null for no effects, View.DOLL for an overlay, or a world view at the camera
        // position. The view's right vector is the negated left vector, paired with the camera's
        // up vector.
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 cam = camera.getPosition();
        Vec3 body = player.getPosition(partialTick);
        // Transformed by the pose before the head transform is applied.
        Vector3f head = pose.last().pose().transformPosition(0f, FEET, 0f, new Vector3f());
        boolean near = FaceEffects.placed(head, (float) (body.x - cam.x), (float) (body.y - cam.y),
                (float) (body.z - cam.z), WORLD_REACH);
        if (FaceEffects.outsideWorld()) {
            // Outside the world, a placed or close head (squared length at most 4) gets no
            // effects, and any other head gets the doll view.
            return near || head.lengthSquared() <= WORLD_REACH * WORLD_REACH ? null : FaceEffects.View.DOLL;
        }
        if (!near) return FaceEffects.insideWorld() ? null : FaceEffects.View.DOLL;
        // A first-person camera looking from this same player gets no effects.
        if (!camera.isDetached() && camera.getEntity() == player) return null;
        return new FaceEffects.View(true, cam.x, cam.y, cam.z, null,
                new Vector3f(camera.getLeftVector()).negate(), new Vector3f(camera.getUpVector()));
    }

    /**
     * Every effect vertex is full-bright with no overlay and a fixed normal, drawn with the
     * additive type over the EFFECTS texture.
     */
    private static void drawEffects(MultiBufferSource buffers, FaceEffects.Scene scene) {
        VertexConsumer vc = buffers.getBuffer(FaceFxType.additive(EFFECTS));
        scene.draw((x, y, z, u, v, rgb) -> vc.addVertex(x, y, z)
                .setColor(rgb).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0f, 0f, -1f));
    }

    /**
     * Glow passes run only when some glow bit is set. Marks can only glow as SPARKLE pieces,
     * because every other mark uses OTHER (0), so the emissive marks buffer is skipped without
     * that bit.
     */
    private static void drawPlane(MultiBufferSource buffers, PoseStack pose,
                                  ResourceLocation skin, RenderType skinType, RenderType marksType,
                                  Parts parts, boolean over) {
        parts.draw(buffers.getBuffer(skinType), pose.last(), over, Pass.SKIN);
        parts.draw(buffers.getBuffer(marksType), pose.last(), over, Pass.MARKS);
        if (parts.glow() == 0) return;
        parts.draw(buffers.getBuffer(RenderType.entityTranslucentEmissive(skin, false)),
                pose.last(), over, Pass.GLOW_SKIN);
        if ((parts.glow() & SPARKLE) != 0) {
            parts.draw(buffers.getBuffer(RenderType.entityTranslucentEmissive(MARKS, false)),
                    pose.last(), over, Pass.GLOW_MARKS);
        }
    }

    /** Which of the four buffers one quad walk emits. */
    enum Pass {
        /**
         * Glowing passes draw at full brightness, with alpha scaled by the style level, and sit
         * GLOW_LIFT further forward.
         */
        SKIN(false), MARKS(false), GLOW_SKIN(true), GLOW_MARKS(true);

        final boolean glowing;
        Pass(boolean glowing) { this.glowing = glowing; }
    }

    static int side(int col, int width) { return FaceRig.side(col, width); }

    /**
     * Invisible players always get GHOST_ALPHA. Otherwise the avatar alpha is clamped to [0, 1]
     * and scaled, so 0.5 gives round(127.5) = 128, and anything from 0.999 up gives 255.
     */
    private static int alpha(FacePose s, AbstractClientPlayer player) {
        if (s.isInvisible()) return GHOST_ALPHA;
        float avatar = FaceStates.avatarAlpha(player);
        if (avatar < 0.999f) return Math.round(255f * Math.max(0f, Math.min(1f, avatar)));
        return 255;
    }

    /** True when any part of the face is on the hat plane. */
    private static boolean usesHat(FaceRig rig, FacePalette palette) {
        // True as soon as any eye rides the hat plane or any brow is a hat brow.
        for (int i = 0; i < rig.eyes().size(); i++) {
            if (onHatPlane(rig.eyes().get(i), palette.fromHat(i))) return true;
        }
        for (FaceRig.Brow brow : rig.brows()) if (brow.hat()) return true;
        return false;
    }

    /** The whole eye rides one plane. */
    static boolean onHatPlane(FaceRig.Eye eye, long fromHat) {
        // An eye with any hat-sourced cell moves to the hat plane as a whole, even if only one of
        // its cells comes from the hat layer.
        return eye.hat() || fromHat != 0L;
    }

    /** Which layer a cell is drawn from. */
    private static int layer(long fromHat, int col, int row) {
        // For example, col 3 with its bit set in fromHat samples texture column 40 + 3 = 43;
        // without the bit it samples 8 + 3 = 11.
        return (fromHat & FacePalette.bit(col, row)) != 0L ? HAT : FACE;
    }

    /** Pieces built once per draw for each plane, and the backings shared between them. */
    static final class Cuts {
        /**
         * Null until pieces() builds and stores that plane.
         */
        List<FacePieces.Piece> face;
        List<FacePieces.Piece> hat;
        /**
         * Filled only while the hat plane is built, then replayed onto the face plane.
         */
        final List<Backing> backings = new ArrayList<>();
    }

    /**
     * Everything one face needs for drawing, shared by both planes and all four passes. rightGlow
     * and leftGlow are kind-bit masks for sides 0 and 1.
     */
    record Parts(FaceRig rig, FaceReactions.Frame frame, FacePalette palette,
                 boolean onTop, int light, int overlay, int alpha,
                 String sparkle, int sparkleColor, int lineColor,
                 int rightLid, int leftLid, int rightGlow, int leftGlow, float level, boolean brows,
                 Depth depth, Cuts cuts, float voxels) {

        /**
         * Shorter form: brows on, no depth (vertex then writes plain model coordinates with no
         * pose transform), a fresh Cuts and no voxel grid.
         */
        Parts(FaceRig rig, FaceReactions.Frame frame, FacePalette palette,
              boolean onTop, int light, int overlay, int alpha,
              String sparkle, int sparkleColor, int lineColor,
              int rightLid, int leftLid, int rightGlow, int leftGlow, float level) {
            this(rig, frame, palette, onTop, light, overlay, alpha, sparkle, sparkleColor, lineColor,
                    rightLid, leftLid, rightGlow, leftGlow, level, true, null, new Cuts(), 0f);
        }

        /**
         * The union of both sides' glow bits, used only to decide which passes run.
         */
        int glow() { return rightGlow | leftGlow; }

        /**
         * Side 0 takes the right colour, and every other side value takes the left one. A negative
         * colour means fall back to the palette.
         */
        private int lidColor(int side) { return side == 0 ? rightLid : leftLid; }
        /** Glow bits for one side. */
        private int glow(int side) { return side == 0 ? rightGlow : leftGlow; }

        /** One quad walk; {@code pass} picks which buffer is being filled. */
        void draw(VertexConsumer vc, PoseStack.Pose pose, boolean over, Pass pass) {
            // Glowing passes scale alpha by the level, clamped to at most 1, so alpha 255 at level
            // 0.4 becomes round(102.0) = 102.
            Plane plane = new Plane(over, voxels);
            Emit emit = new Emit(vc, pose, plane, pass,
                    pass.glowing ? LightTexture.FULL_BRIGHT : light, overlay,
                    pass.glowing ? Math.round(alpha * Math.min(1f, level)) : alpha, depth);
            for (FacePieces.Piece piece : pieces(over, plane)) emit.piece(piece);
        }

        /**
         * Builds a plane's pieces or returns the cached list. Out starts with an empty reach box
         * and gets the backing list only on the hat plane, so back() does nothing on the face
         * plane.
         */
        private List<FacePieces.Piece> pieces(boolean over, Plane plane) {
            List<FacePieces.Piece> cached = over ? cuts.hat : cuts.face;
            if (cached != null) return cached;
            FacePieces pieces = new FacePieces();
            // Building the face plane first builds the hat plane, so cuts.backings is complete
            // before the face plane reads it.
            if (!over) pieces(true, new Plane(true, voxels));
            Out out = new Out(pieces, plane, glow(), new float[] {Float.MAX_VALUE, Float.MAX_VALUE,
                    -Float.MAX_VALUE, -Float.MAX_VALUE}, over ? cuts.backings : null, -1);
            for (int i = 0; i < rig.eyes().size(); i++) {
                FaceRig.Eye eye = rig.eyes().get(i);
                long fromHat = palette.fromHat(i);
                // Cheeks follow eye.hat() and onTop only, so an eye that merely borrows hat pixels
                // keeps its cheeks on the face plane.
                if ((eye.hat() || onTop) == over) cheek(out, eye, plane);
                if ((onHatPlane(eye, fromHat) || onTop) != over) continue;
                // Such an eye is backed with its lid colour on the face plane and then covered
                // with the palette's hat cells.
                boolean leaks = over && !eye.hat() && !onTop;
                // Clears the reach box, so cover() only sees the area this eye drew.
                out.restart();
                eye(out.glowing(glow(side(eye.col(), eye.width())))
                        .backedBy(leaks ? palette.lid(i) : -1),
                        eye, i, plane, palette.glints(i), fromHat);
                if (leaks) cover(out, plane);
            }
            for (int i = 0; i < rig.brows().size() && brows; i++) {
                FaceRig.Brow brow = rig.brows().get(i);
                // A face brow above an eye that borrows hat pixels is also drawn on the hat plane,
                // at UNDER_LIFT, then covered like a leaking eye.
                boolean under = !brow.hat() && !onTop && overTwoLayer(brow);
                if ((brow.hat() || onTop || under) != over) continue;
                out.restart();
                brow(out.glowing(glow(side(brow.col(), brow.width())))
                        .backedBy(under ? palette.browSkin(i) : -1),
                        brow, i, plane, under ? UNDER_LIFT : BROW_LIFT);
                if (under) cover(out, plane);
            }
            if (over) forehead(out, plane);
            /* Backings collected on the hat plane fill the face plane behind it. */
            for (Backing b : over ? List.<Backing>of() : cuts.backings) {
                out.mark(OTHER, plane.left + b.c0() * plane.texel, plane.top + b.r0() * plane.texel,
                        plane.left + b.c1() * plane.texel, plane.top + b.r1() * plane.texel,
                        WHITE_LIFT, b.rgb());
            }
            // Hands FacePieces.cut the plane's 8 × 8 texel bounds and texel size.
            List<FacePieces.Piece> built = pieces.cut(plane.left, plane.top,
                    plane.left + 8f * plane.texel, plane.top + 8f * plane.texel, plane.texel);
            if (over) cuts.hat = built;
            else cuts.face = built;
            return built;
        }

        /** True when an eye below this brow, on its side, takes pixels from the hat layer. */
        private boolean overTwoLayer(FaceRig.Brow brow) {
            // True only for an eye on the brow's side, lying lower than the brow (larger row), not
            // a hat eye, yet taking some cells from the hat layer.
            int side = side(brow.col(), brow.width());
            for (int i = 0; i < rig.eyes().size(); i++) {
                FaceRig.Eye eye = rig.eyes().get(i);
                if (side(eye.col(), eye.width()) == side && eye.row() > brow.row()
                        && !eye.hat() && palette.fromHat(i) != 0L) return true;
            }
            return false;
        }

        private void eye(Out out, FaceRig.Eye eye, int index, Plane plane,
                         long glintsAt, long fromHat) {
            int side = side(eye.col(), eye.width());
            // h is half a texel, the grid that openings and lids snap to.
            float t = plane.texel, h = t / 2f;
            float x0 = plane.left + eye.col() * t, x1 = x0 + eye.width() * t;
            float bodyTop = plane.top + eye.row() * t;
            float y1 = bodyTop + eye.height() * t;
            int lidColor = lidColor(side) >= 0 ? lidColor(side) : palette.lid(index);
            // A rich eye has a white sample cell. wu/wv are that cell's centre UV; whiteCol 2,
            // whiteRow 3 with no hat bit gives (10.5/64, 11.5/64).
            boolean rich = eye.whiteCol() >= 0;
            float wu = rich ? texel(layer(fromHat, eye.whiteCol(), eye.whiteRow()) + eye.whiteCol()) : 0f;
            float wv = rich ? texel(FACE + eye.whiteRow()) : 0f;

            FaceShape shape = frame.form(side);
            // A drawn shape replaces the whole eye, with no white, pupils, glints or lids.
            if (shape.drawn()) {
                shape(out, eye, plane, side, shape, x0, x1, bodyTop, y1, rich, wu, wv, lidColor);
                return;
            }

            boolean blank = shape == FaceForm.BLANK;
            boolean hasPupil = rich && eye.pupilWidth() > 0;
            // A glowing white or pupil forces a redraw even when nothing moves, so those pieces
            // exist to glow.
            boolean stacked = (out.glow() & (WHITE | PUPIL)) != 0;
            boolean open = rich && (hasPupil || blank);
            float opening = open ? frame.wide() : 0f;
            // The top rises by the opening snapped to half texels, but never above the plane top.
            // Wide 0.6 with t = 1 rounds to 0.5, lifting the top by half a texel.
            float newTop = Math.max(plane.top, bodyTop - snap(opening * t, h));
            float xShift = 0f, yShift = 0f;
            if (hasPupil) {
                // Pupil offsets are in texels, scaled by t into plane units.
                xShift = FaceRig.settled(rig.pupilShift(eye, frame.pupilX(), PAST_EDGE)) * t;
                yShift = FaceRig.settled(frame.pupilY()) * t;
            }
            boolean focused = hasPupil || blank && rich;
            boolean drift = opening > STILL || blank
                    || Math.abs(xShift) > STILL || Math.abs(yShift) > STILL;
            // The eye box is refilled with one stretched white texel, and each pupil cell is
            // redrawn shifted and clipped to the box.
            if (focused && (drift || stacked)) {
                out.skin(WHITE, x0, newTop, x1, y1, WHITE_LIFT, wu, wv);
                out.back(x0, newTop, x1, y1);
                if (!blank) {
                    for (int r = eye.row(); r < eye.row() + eye.height(); r++) {
                        for (int c = eye.pupilCol(); c < eye.pupilCol() + eye.pupilWidth(); c++) {
                            float ux = plane.left + c * t + xShift;
                            float uy = plane.top + r * t + yShift;
                            float ux0 = Math.max(x0, ux), uy0 = Math.max(newTop, uy);
                            float ux1 = Math.min(x1, ux + t), uy1 = Math.min(y1, uy + t);
                            // A pupil cell shifted fully out of the box leaves an empty rectangle
                            // and is skipped.
                            if (ux1 <= ux0 || uy1 <= uy0) continue;
                            // Samples only the part of the original cell that stays visible, so a
                            // half-hidden pupil shows the matching half of its texel.
                            out.texel(PUPIL, ux0, uy0, ux1, uy1, PUPIL_LIFT, layer(fromHat, c, r) + c, FACE + r, ux, uy, t);
                        }
                    }
                }
            }

            // A still, pupil-less white that glows is redrawn cell by cell so each cell can carry
            // the glow flag.
            if (rich && !hasPupil && !blank && (out.glow() & WHITE) != 0) {
                for (int r = eye.row(); r < eye.row() + eye.height(); r++) {
                    for (int c = eye.col(); c < eye.col() + eye.width(); c++) {
                        float x = plane.left + c * t, y = plane.top + r * t;
                        out.texel(WHITE, x, y, x + t, y + t, WHITE_LIFT,
                                layer(fromHat, c, r) + c, FACE + r, x, y, t);
                    }
                }
            }

            /* Art without a white area moves the whole eye as its pupil. */
            if (!rich && !blank) {
                // Art with no white moves at most half a texel in each direction.
                float gx = FaceRig.settled(Math.max(-0.5f, Math.min(0.5f, frame.pupilX())));
                float gy = FaceRig.settled(Math.max(-0.5f, Math.min(0.5f, frame.pupilY())));
                if (Math.abs(gx) > STILL || Math.abs(gy) > STILL || (out.glow() & PUPIL) != 0) {
                    xShift = gx * t; yShift = gy * t;
                    // The old area is filled with the lid colour so the vacated cells do not show
                    // through.
                    out.mark(OTHER, x0, newTop, x1, y1, WHITE_LIFT, lidColor);
                    out.back(x0, newTop, x1, y1);
                    for (int r = eye.row(); r < eye.row() + eye.height(); r++) {
                        for (int c = eye.col(); c < eye.col() + eye.width(); c++) {
                            float ux = plane.left + c * t + xShift;
                            float uy = plane.top + r * t + yShift;
                            // Clipped to the plane, not the eye box, because the whole eye moves.
                            float ux0 = Math.max(plane.left, ux), uy0 = Math.max(plane.top, uy);
                            float ux1 = Math.min(plane.left + 8f * t, ux + t);
                            float uy1 = Math.min(plane.top + 8f * t, uy + t);
                            if (ux1 <= ux0 || uy1 <= uy0) continue;
                            out.texel(PUPIL, ux0, uy0, ux1, uy1, PUPIL_LIFT, layer(fromHat, c, r) + c, FACE + r, ux, uy, t);
                        }
                    }
                    // The box follows the shift, so glints, sparkles and lids below line up with
                    // the moved eye.
                    x0 += xShift; x1 += xShift; newTop += yShift; y1 += yShift;
                }
            }

            // Bit b marks cell (b % 8, b / 8). For example b = 19 is column 3, row 2, sampled from
            // hat texel column 43, row 10.
            if (!blank && glintsAt != 0L) {
                // Only the "skin" style makes glints follow the pupil shift and clip to the eye
                // box; otherwise they stay in place.
                boolean glintMoves = sparkle.equals("skin");
                for (int b = 0; b < 64; b++) {
                    if ((glintsAt >>> b & 1L) == 0L) continue;
                    float bx = plane.left + (b % 8) * t + (glintMoves ? xShift : 0f);
                    float by = plane.top + (b / 8) * t + (glintMoves ? yShift : 0f);
                    float ux0 = bx, uy0 = by, ux1 = bx + t, uy1 = by + t;
                    if (glintMoves) {
                        ux0 = Math.max(x0, ux0); ux1 = Math.min(x1, ux1);
                        uy0 = Math.max(newTop, uy0); uy1 = Math.min(y1, uy1);
                    }
                    if (ux1 <= ux0 || uy1 <= uy0) continue;
                    out.texel(SPARKLE, ux0, uy0, ux1, uy1, GLINT_LIFT,
                            HAT + (b % 8), FACE + (b / 8), bx, by, t);
                }
            }

            if (!blank) sparkle(out, eye, plane, side, hasPupil, x0, x1, bodyTop, newTop, y1, xShift, yShift);

            // Lids are drawn in half-texel columns, two per texel of eye width.
            int cols = eye.width() * 2;
            float eyeH = y1 - newTop;
            float natural = eye.height() * t;
            float slant = brows ? frame.slant() : 0f;
            float faceLeft = plane.left, faceRight = plane.left + 8f * t;
            for (int k = 0; k < cols; k++) {
                float tilt;
                if (side == FaceRig.CENTER) {
                    // A centred eye tilts symmetrically. With cols = 4, widest = 2 and d runs 0,
                    // 1, 1, 0 from edge to middle.
                    int widest = (cols + 1) / 2;
                    int d = Math.min(k, cols - 1 - k);
                    tilt = slant >= 0 ? slant * FaceForm.stair(d, widest)
                            : -slant * FaceForm.stair(widest - 1 - d, widest);
                } else {
                    // Side 0 counts columns from the left and other sides from the right,
                    // mirroring the slant.
                    int flipped = side == 0 ? k : cols - 1 - k;
                    tilt = slant >= 0 ? slant * FaceForm.stair(flipped, cols)
                            : -slant * FaceForm.stair(cols - 1 - flipped, cols);
                }
                // The upper lid covers its share of the current height plus half the tilt in
                // natural height, capped at the full height.
                float lidExact = Math.min(eyeH, frame.lid(side) * eyeH + tilt * 0.5f * natural);
                float botExact = Math.max(0f, frame.lower() * natural + frame.smile() * 1f * h);
                /* When snapping alone closes an eye that is not meant to be shut, one half step is given back. */
                float lidE = Math.min(eyeH, snap(lidExact, h));
                float botE = Math.max(0f, Math.min(eyeH - lidE, snap(botExact, h)));
                // Example: height 1, h = 0.5, exact lids 0.3 and 0.3 snap to 0.5 and 0.5 and close
                // the eye although the exact sum is 0.6, so the lower lid drops to 0.
                if (lidE + botE > eyeH - STILL && lidExact + botExact < eyeH - STILL) {
                    if (botE >= h) botE -= h;
                    else lidE = Math.max(0f, lidE - h);
                }
                /* Clamped to the face's edges. */
                float c0 = Math.max(faceLeft, x0 + k * h), c1 = Math.min(faceRight, x0 + (k + 1) * h);
                // Columns pushed wholly past the face edge are skipped.
                if (c1 <= c0) continue;
                if (botE > STILL) {
                    // Lower lid grows up from the bottom edge; the upper lid below grows down from
                    // the raised top.
                    out.mark(OTHER, c0, y1 - botE, c1, y1, LID_LIFT, lidColor);
                    out.back(c0, y1 - botE, c1, y1);
                }
                if (lidE > STILL) {
                    out.mark(OTHER, c0, newTop, c1, newTop + lidE, LID_LIFT, lidColor);
                    out.back(c0, newTop, c1, newTop + lidE);
                }
            }
        }

        /** Redraws the palette's covering hat cells over the area the last part reached. */
        private void cover(Out out, Plane plane) {
            // Only the hat cells set in palette.cover are redrawn, each clipped to the reach box.
            // Slivers thinner than STILL are dropped.
            float[] a = out.reach();
            float t = plane.texel;
            for (int b = 0; b < 64; b++) {
                if ((palette.cover >>> b & 1L) == 0L) continue;
                float x = plane.left + (b % 8) * t, y = plane.top + (b / 8) * t;
                float x0 = Math.max(x, a[0]), y0 = Math.max(y, a[1]);
                float x1 = Math.min(x + t, a[2]), y1 = Math.min(y + t, a[3]);
                if (x1 - x0 <= STILL || y1 - y0 <= STILL) continue;
                out.texel(OTHER, x0, y0, x1, y1, COVER_LIFT, HAT + (b % 8), FACE + (b / 8), x, y, t);
            }
        }

        /** Draws a glint on the pupil, and a second one when the frame's sparkle is high. */
        private void sparkle(Out out, FaceRig.Eye eye, Plane plane, int side, boolean onPupil,
                             float x0, float x1, float top, float newTop, float y1,
                             float xShift, float yShift) {
            // Only the "bar" and "dot" styles draw sparkles.
            if (!sparkle.equals("bar") && !sparkle.equals("dot")) return;
            boolean wide = frame.sparkle() > FaceTuning.MARK_SHOWS;
            float t = plane.texel;
            float left = onPupil ? plane.left + eye.pupilCol() * t + xShift : x0;
            float right = onPupil ? left + eye.pupilWidth() * t : x1;
            float h = eye.height() * t;
            float fillTop = top + yShift;
            float glintW = FaceTuning.SPARKLE_WIDTH * t;
            float innerX = FaceTuning.SPARKLE_INSET * t;
            boolean facingRight = side == 0;
            // On side 0 the inner glint sits at the right edge and the outer one at the left;
            // other sides mirror this. Both are clamped inside the eye box.
            float inX = facingRight ? right - innerX - glintW : left + innerX;
            float outX = facingRight ? left + innerX : right - innerX - glintW;
            inX = Math.max(x0, Math.min(x1 - glintW, inX));
            outX = Math.max(x0, Math.min(x1 - glintW, outX));

            float near0 = FaceTuning.SPARKLE_TOP,
                    near1 = sparkle.equals("bar") ? FaceTuning.SPARKLE_BAR_END : FaceTuning.SPARKLE_DOT_END;
            float mid0 = FaceTuning.SPARKLE_LOW_TOP, mid1 = FaceTuning.SPARKLE_LOW_END;

            // The first glint always runs from SPARKLE_TOP to the style's end. The second one only
            // shows when the frame's sparkle passes MARK_SHOWS.
            glint(out, inX, glintW, Math.max(newTop, fillTop + near0 * h), Math.min(y1, fillTop + near1 * h), sparkleColor);
            if (wide) {
                glint(out, outX, glintW, Math.max(newTop, fillTop + mid0 * h), Math.min(y1, fillTop + mid1 * h), sparkleColor);
            }
        }

        private void glint(Out out, float x, float glintW, float cy0, float cy1, int color) {
            // A glint squeezed to almost no height by the lid is skipped.
            if (cy1 - cy0 <= STILL) return;
            out.mark(SPARKLE, x, cy0, x + glintW, cy1, GLINT_LIFT, color);
        }

        private void shape(Out out, FaceRig.Eye eye, Plane plane, int side, FaceShape shape,
                           float x0, float x1, float top, float bottom,
                           boolean rich, float wu, float wv, int lidColor) {
            float h = plane.texel / 2f;
            int cols = eye.width() * 2;
            int rows = eye.height() * 2;
            // Short eyes grow upward to the shape's minimum: height 1 gives 2 rows, and a minimum
            // of 3 raises the top by one half texel.
            if (rows < shape.minRows()) {
                top -= (shape.minRows() - rows) * h;
                rows = shape.minRows();
            }
            // Records the full, possibly heightened, box for backing before anything covers it.
            out.back(x0, top, x1, bottom);
            if (shape.onWhite() && rich) {
                out.skin(WHITE, x0, top, x1, bottom, LID_LIFT, wu, wv);
            } else {
                out.mark(OTHER, x0, top, x1, bottom, LID_LIFT, lidColor);
            }
            // Cells are indexed r × cols + c. A colour array entry below zero uses the shape's
            // fallback colour.
            boolean[] cells = shape.cells(cols, rows, side, frame.age());
            int[] cellColors = shape.cellColors(cols, rows, side, frame.age());
            int own = shape.color(frame.age());
            // Colour order: the shape's own colour, then the style's line colour, then the
            // palette's ink for this side.
            int color = own >= 0 ? own : lineColor >= 0 ? lineColor : palette.ink(side);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int i = r * cols + c;
                    if (!cells[i]) continue;
                    out.mark(OTHER, x0 + c * h, top + r * h, x0 + (c + 1) * h, top + (r + 1) * h,
                            INK_LIFT, cellColors != null && cellColors[i] >= 0 ? cellColors[i] : color);
                }
            }
            float lid = frame.lid(side);
            // Closed shapes skip the blink overlay; open ones cover the fraction lid of their
            // height from the top.
            if (!shape.closed() && lid > STILL) {
                out.mark(OTHER, x0, top, x1, top + lid * (bottom - top), BLINK_LIFT, lidColor);
            }
        }

        /** Bags, blush and tears below an eye. */
        private void cheek(Out out, FaceRig.Eye eye, Plane plane) {
            // Returns early when the eye's bottom reaches the face's bottom, leaving no cheek
            // room.
            int side = side(eye.col(), eye.width());
            float t = plane.texel, h = t / 2f;
            float x0 = plane.left + eye.col() * t, x1 = x0 + eye.width() * t;
            float bodyY1 = plane.top + eye.row() * t + eye.height() * t;
            float y1 = plane.top + 8f * t;
            float fx0 = plane.left, fx1 = plane.left + 8f * t;
            if (bodyY1 >= y1 - STILL) return;

            float bags = frame.bags();
            if (bags > STILL) {
                // Bags fill one half-texel strip directly below the eye.
                onSkin(out, plane, x0, bodyY1, x1, Math.min(y1, bodyY1 + h), palette.bags(side, bags));
            }
            float blush = frame.blush();
            if (blush > STILL) {
                // Blush starts a half texel lower when bags are shown, and a quarter texel lower
                // otherwise.
                float cheekTop = bodyY1 + (bags > STILL ? h : h * 0.5f);
                if (cheekTop < y1) {
                    /* A centered eye gets blush on both sides. */
                    float mid = (x0 + x1) / 2f;
                    float[][] spans;
                    if (side == FaceRig.CENTER) {
                        spans = new float[][] {{x0 - h, mid - h}, {mid + h, x1 + h}};
                    } else {
                        // Side 0 shifts its span by −h and other sides by +h.
                        float out0 = x0 + (side == 0 ? -h : h), out1 = x1 + (side == 0 ? -h : h);
                        spans = new float[][] {{out0, out1}};
                    }
                    for (float[] s : spans) {
                        float c0 = Math.max(fx0, s[0]), c1 = Math.min(fx1, s[1]);
                        if (c1 > c0) onSkin(out, plane, c0, cheekTop, c1,
                                Math.min(y1, cheekTop + h), palette.blush(side, blush));
                    }
                }
            }
            float tears = frame.tears();
            if (tears > STILL) {
                float tearX = side == FaceRig.CENTER ? (x0 + x1) / 2f - h / 2f : side == 0 ? x0 : x1 - h;
                // Tears run down up to TEAR_RUN texels scaled by strength, but never past the face
                // bottom.
                float grown = Math.min(y1 - bodyY1, FaceTuning.TEAR_RUN * t * tears);
                out.mark(OTHER, tearX, bodyY1, tearX + h, bodyY1 + grown, TEAR_LIFT, FacePalette.TEAR);
                if (tears > FaceTuning.MARK_SHOWS) {
                    // The falling drop loops every TEAR_FALL; a side offset of 7 per side number
                    // puts side 1 out of step with side 0.
                    float phase = ((frame.age() + (side == FaceRig.CENTER ? 0 : side) * 7f) % FaceTuning.TEAR_FALL)
                            / FaceTuning.TEAR_FALL;
                    float ty = bodyY1 + grown + phase * Math.max(0f, y1 - bodyY1 - grown - h);
                    if (ty + h <= y1 + STILL) out.mark(OTHER, tearX, ty, tearX + h, ty + h, TEAR_LIFT, FacePalette.TEAR);
                }
            }
        }

        /** Marks the skin cells of one row between x0 and x1. */
        private void onSkin(Out out, Plane plane, float x0, float y0, float x1, float y1, int color) {
            float t = plane.texel;
            // STILL nudges the row up so a y0 lying just below a cell boundary from float error
            // still falls in the intended row.
            int row = (int) Math.floor((y0 - plane.top) / t + STILL);
            for (int col = (int) Math.floor((x0 - plane.left) / t);
                 col < 8 && plane.left + col * t < x1; col++) {
                // Only cells the palette marks as skin get coloured.
                if (!palette.skin(col, row)) continue;
                float cx0 = Math.max(x0, plane.left + col * t);
                float cx1 = Math.min(x1, plane.left + (col + 1) * t);
                if (cx1 > cx0) out.mark(OTHER, cx0, y0, cx1, y1, MARK_LIFT, color);
            }
        }

        private void brow(Out out, FaceRig.Brow brow, int index, Plane plane, float lift) {
            int side = side(brow.col(), brow.width());
            float raise = frame.brow(side);
            float sideTilt = frame.tilt();
            float shown = side == FaceRig.CENTER ? Math.max(Math.abs(frame.brow(0)), Math.abs(frame.brow(1)))
                    : Math.abs(raise);
            // A still brow is not drawn at all unless its brow glow bit is set and it is a face
            // brow.
            if (shown <= STILL && Math.abs(sideTilt) <= STILL
                    && ((out.glow() & BROW) == 0 || brow.hat())) return;
            float t = plane.texel;
            float x0 = plane.left + brow.col() * t, y0 = plane.top + brow.row() * t;
            if (!brow.hat()) {
                /* Covers the brow's resting place before it moves. */
                out.mark(OTHER, x0, y0, x0 + brow.width() * t, y0 + t, PATCH_LIFT,
                        lidColor(side) >= 0 ? lidColor(side) : palette.browSkin(index));
                out.back(x0, y0, x0 + brow.width() * t, y0 + t);
            }

            /* No brow may drift onto its eye. */
            float upperLimit = Float.MAX_VALUE;
            // The last eye on this side below the brow sets the limit, one texel above that eye's
            // middle. Row 3 and height 2 with top −8 and t = 1 gives −5.
            for (FaceRig.Eye e : rig.eyes()) {
                if (side(e.col(), e.width()) != side || e.row() <= brow.row()) continue;
                upperLimit = plane.top + (e.row() + e.height() * 0.5f) * t - t;
            }
            for (int i = 0; i < brow.width(); i++) {
                float rel;
                if (side == FaceRig.CENTER) {
                    // Centred brows ramp up to 1 in the middle: width 5 gives rel 0, 0.5, 1, 0.5,
                    // 0. Width 2 or less stays flat.
                    rel = brow.width() <= 2 ? 0f : Math.min(i, brow.width() - 1 - i)
                            / ((brow.width() - 1) / 2f);
                } else {
                    int flipped = side == 0 ? i : brow.width() - 1 - i;
                    rel = brow.width() <= 1 ? 0f : (float) flipped / (brow.width() - 1);
                }
                /* A centered brow follows the right brow up to column 3 and the left one after it. */
                float position = side == FaceRig.CENTER ? frame.brow(brow.col() + i <= 3 ? 0 : 1) : raise;
                // Positive raise and tilt move the brow up, since y grows downward.
                float dy = (position + sideTilt * 0.5f * rel) * t;
                float y = Math.max(plane.top, Math.min(upperLimit, y0 - dy));
                float gx = x0 + i * t;
                // Each brow texel keeps its own column's colour source from the brow row.
                out.texel(BROW, gx, y, gx + t, y + t, lift,
                        brow.colorCol(i), FACE + brow.row(), gx, y, t);
            }
        }

        /** Sweat drop and anger vein on the hat plane. */
        private void forehead(Out out, Plane plane) {
            // The sweat drop defaults to column 6, row 2. Each eye not on side 0 moves it, so the
            // last such eye decides.
            float t = plane.texel, h = t / 2f;
            if (frame.sweat() > FaceTuning.MARK_SHOWS) {
                int col = 6, brow = 2;
                for (FaceRig.Eye e : rig.eyes()) {
                    if (side(e.col(), e.width()) != 0) {
                        col = Math.min(7, e.col() + e.width());
                        brow = Math.max(0, e.row() - 2);
                    }
                }
                // The drop slides half a texel down over each SWEAT_SLIDE span of age, then jumps
                // back.
                float slide = (frame.age() % FaceTuning.SWEAT_SLIDE) / FaceTuning.SWEAT_SLIDE * h;
                float bx = plane.left + col * t + h * 0.5f, by = plane.top + brow * t + slide;
                out.mark(OTHER, bx, by, bx + h, by + h, TOP_LIFT, FacePalette.TEAR_LIGHT);
                out.mark(OTHER, bx, by + h, bx + h, by + 2 * h, TOP_LIFT, FacePalette.TEAR);
            }
            if (frame.anger() > FaceTuning.MARK_SHOWS) {
                // Alternates bright and dim every ANGER_PULSE of age; floorMod keeps the choice
                // right for negative ages.
                int color = Math.floorMod((int) Math.floor(frame.age() / FaceTuning.ANGER_PULSE), 2) == 0
                        ? FacePalette.ANGER : FacePalette.ANGER_DIM;
                float evx = plane.left + 5 * t, evy = plane.top + 0.5f * t;
                for (int r = 0; r < VEIN.length; r++) {
                    for (int c = 0; c < VEIN[r].length(); c++) {
                        if (VEIN[r].charAt(c) != '#') continue;
                        out.mark(OTHER, evx + c * h, evy + r * h, evx + (c + 1) * h, evy + (r + 1) * h, TOP_LIFT, color);
                    }
                }
            }
        }
    }

    /** Collects one plane's pieces and tracks how far the current part reaches. */
    private record Out(FacePieces pieces, Plane plane, int glow, float[] reach,
                       List<Backing> backings, int backing) {
        /**
         * Copies share the same pieces, reach array and backings list, so reach keeps growing
         * across glowing and backedBy variants until restart.
         */
        Out glowing(int mask) { return new Out(pieces, plane, mask, reach, backings, backing); }
        /** The same output, backing what it draws with {@code rgb}. */
        Out backedBy(int rgb) { return new Out(pieces, plane, glow, reach, backings, rgb); }

        /** Records an area to back, in texel units of this plane. */
        void back(float x0, float y0, float x1, float y1) {
            // Does nothing without a backing list (face plane) or with a negative backing colour.
            if (backings == null || backing < 0) return;
            float t = plane.texel;
            // Stored in texel units: on the hat plane (left −4.5, texel 1.125), x = −2.25 becomes
            // 2.0.
            backings.add(new Backing((x0 - plane.left) / t, (y0 - plane.top) / t,
                    (x1 - plane.left) / t, (y1 - plane.top) / t, backing));
        }

        void restart() {
            // Extreme starting values let the first area drawn set the box.
            reach[0] = Float.MAX_VALUE; reach[1] = Float.MAX_VALUE;
            reach[2] = -Float.MAX_VALUE; reach[3] = -Float.MAX_VALUE;
        }
        private void reaches(float x0, float y0, float x1, float y1) {
            reach[0] = Math.min(reach[0], x0); reach[1] = Math.min(reach[1], y0);
            reach[2] = Math.max(reach[2], x1); reach[3] = Math.max(reach[3], y1);
        }

        /**
         * Uses one UV point for the whole area, stretching a single texel's colour across it.
         */
        void skin(int kind, float x0, float y0, float x1, float y1, float zLift, float u, float v) {
            skinArea(kind, x0, y0, x1, y1, zLift, u, v, u, v);
        }
        /** Samples the part of one skin texel that the area covers. */
        void texel(int kind, float x0, float y0, float x1, float y1, float zLift,
                   int col, int row, float originX, float originY, float t) {
            // Sampling matches the part of the texel covered: a left half from originX gives
            // shares 0 to 0.5, clamped by within.
            skinArea(kind, x0, y0, x1, y1, zLift,
                    within(col, (x0 - originX) / t), within(row, (y0 - originY) / t),
                    within(col, (x1 - originX) / t), within(row, (y1 - originY) / t));
        }
        void skinArea(int kind, float x0, float y0, float x1, float y1, float zLift,
                      float u0, float v0, float u1, float v1) {
            reaches(x0, y0, x1, y1);
            // Skin pieces carry white vertex colour; the glow flag is set only if this kind's bit
            // is in the mask.
            pieces.add(true, (glow & kind) != 0, x0, y0, x1, y1, zLift, u0, v0, u1, v1, 0xFFFFFF);
        }

        void mark(int kind, float x0, float y0, float x1, float y1, float zLift, int rgb) {
            reaches(x0, y0, x1, y1);
            // Marks sample the MARKS texture at its centre and take their colour from rgb.
            pieces.add(false, (glow & kind) != 0, x0, y0, x1, y1, zLift, 0.5f, 0.5f, 0.5f, 0.5f, rgb);
        }
    }

    /** An area recorded on the hat plane and filled with rgb on the face plane behind it. */
    private record Backing(float c0, float r0, float c1, float r1, int rgb) {}

    /**
     * How piece lifts are applied: along the ray toward the camera in the world, or along z
     * for a doll.
     */
    enum Depth { WORLD, DOLL }

    /** The quad walk. Built once per pass, reused for every piece. */
    private static final class Emit {
        /**
         * Routes each cached piece to this pass and turns it into four vertices.
         */
        private final VertexConsumer vc;
        private final PoseStack.Pose pose;
        private final Plane plane;
        private final Pass pass;
        private final int light, overlay, alpha;
        private final Depth depth;
        private final float px, spread;
        private final Vector3f v = new Vector3f();

        Emit(VertexConsumer vc, PoseStack.Pose pose, Plane plane, Pass pass,
             int light, int overlay, int alpha, Depth depth) {
            this.vc = vc;
            this.pose = pose;
            this.plane = plane;
            this.pass = pass;
            this.light = light;
            this.overlay = overlay;
            this.alpha = alpha;
            this.depth = depth;
            Matrix4f m = pose.pose();
            // Length of the pose's x axis divided by 16: the size of one model pixel after the
            // transform.
            px = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02()) / 16f;
            // Only world depth scales lifts by distance through FacePieces.spread; dolls use 1.
            spread = depth == Depth.WORLD
                    ? FacePieces.spread(m.getTranslation(v).length(), px) : 1f;
        }

        void piece(FacePieces.Piece q) {
            // Skin pieces go to skin passes and marks to marks passes. Glow passes take only
            // glowing pieces.
            boolean mine = q.skin ? pass == Pass.SKIN || pass == Pass.GLOW_SKIN && q.glows
                                  : pass == Pass.MARKS || pass == Pass.GLOW_MARKS && q.glows;
            if (!mine) return;
            float stack = q.lift + (pass.glowing ? GLOW_LIFT : 0f);
            // Alpha goes into the top byte, so q.rgb must use only the low 24 bits.
            int rgb = alpha << 24 | q.rgb;
            vertex(q.x0, q.y0, stack, q.u0, q.v0, rgb);
            vertex(q.x0, q.y1, stack, q.u0, q.v1, rgb);
            vertex(q.x1, q.y1, stack, q.u1, q.v1, rgb);
            vertex(q.x1, q.y0, stack, q.u1, q.v0, rgb);
        }

        private void vertex(float x, float y, float stack, float u, float uv, int rgb) {
            if (depth == null) {
                // Without a depth mode the lift moves the vertex toward −z in plain model units,
                // divided by 16.
                v.set(x / 16f, y / 16f, (plane.front - stack) / 16f);
            } else {
                // The lift is applied after the transform, in output units scaled by px and
                // spread, not in model space.
                pose.pose().transformPosition(x / 16f, y / 16f, plane.front / 16f, v);
                float base = stack * px * spread;
                if (depth == Depth.DOLL) v.z += base;
                else {
                    /* Stays on the ray toward the eye. */
                    float len = v.length();
                    // Shortens the vector from the camera origin by the lift: length 3 with base
                    // 0.01 scales by 2.99 / 3. Points closer than the lift stay put.
                    if (len > base) v.mul((len - base) / len);
                }
            }
            vc.addVertex(v.x, v.y, v.z).setColor(rgb).setUv(u, uv).setOverlay(overlay).setLight(light)
                    .setNormal(pose, 0f, 0f, -1f);
        }
    }

    /** Texture coordinate of a texel's center. */
    private static float texel(int n) { return (n + 0.5f) / SKIN; }

    /** n plus the local share, clamped off the texel's edges. */
    private static float within(int n, float share) {
        // Example: n = 8 with share −0.2 clamps to 0.001, giving 8.001/64.
        return (n + Math.max(INSET, Math.min(1f - INSET, share))) / SKIN;
    }

    /** Round to the nearest multiple of step. */
    static float snap(float value, float step) { return Math.round(value / step) * step; }

    /**
     * Face plane: 8 texels of 1 from −4 to 4, top −8, front −4. Hat plane: 8 texels of 1.125
     * spanning −4.5 to 4.5, so it sits half a unit further out.
     */
    private static final class Plane {
        final float texel;
        final float left;
        final float top;
        final float front;

        Plane(boolean hat, float voxels) {
            // A voxel size applies only to the hat plane and replaces its fixed 1.125 grid.
            boolean grid = hat && voxels > 0f;
            this.texel = grid ? voxels : hat ? 1.125f : 1f;
            this.left = grid ? -4f * voxels : hat ? -4.5f : -4f;
            this.top = grid ? FaceVoxels.top(voxels) : hat ? -8.5f : -8f;
            this.front = grid ? -4f * voxels : hat ? -4.5f : -4f;
        }
    }
}
