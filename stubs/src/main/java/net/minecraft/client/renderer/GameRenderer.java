package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's frame renderer: sets the camera up, hands the level renderer the
 * camera's view rotation and the projection, then draws the open screen into the GUI image. It
 * also picks what the camera entity looks at, within the player's reach. It makes the shaders
 * the render types set as it is made, where the game loads them with the resources.
 */
public class GameRenderer {
    private static ShaderInstance rendertypeEyesShader;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        rendertypeEyesShader = new ShaderInstance();
    }

    /** The shader of additive, light-independent entity textures in their vertex colour, as glowing eyes are drawn. */
    public static ShaderInstance getRendertypeEyesShader() {
        return rendertypeEyesShader;
    }

    public void tick() {
        mainCamera.tick();
    }

    /** The block or entity along the view within reach from the eye, nearer one first; else a miss. */
    public void pick(float partialTick) {
        Entity viewer = minecraft.getCameraEntity();
        double blockReach = minecraft.player.blockInteractionRange();
        double entityReach = minecraft.player.entityInteractionRange();
        Vec3 eye = viewer.getEyePosition(partialTick);
        Vec3 view = viewer.getViewVector(partialTick);
        HitResult hit = minecraft.level.clip(new ClipContext(eye, eye.add(view.scale(blockReach)), ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, viewer));
        Vec3 end = eye.add(view.scale(entityReach));
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(viewer, eye, end, viewer.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                candidate -> !candidate.isSpectator() && candidate.isPickable(), entityReach * entityReach);
        if (entity != null && (hit.getType() == HitResult.Type.MISS || eye.distanceToSqr(entity.getLocation()) < eye.distanceToSqr(hit.getLocation()))) {
            hit = entity;
        }
        minecraft.hitResult = hit;
        minecraft.crosshairPickEntity = entity == hit ? entity.getEntity() : null;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        MultiBufferSource.BufferSource.clearDrawn();
        minecraft.getWindow().clearGuiImage();
        if (renderLevel && minecraft.level != null && minecraft.getCameraEntity() != null) renderLevel(deltaTracker);
        GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
        if (minecraft.screen != null) {
            int mouseX = (int) (minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
            minecraft.screen.renderWithTooltip(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        mainCamera.setup(minecraft.level, minecraft.getCameraEntity(), !minecraft.options.getCameraType().isFirstPerson(),
                minecraft.options.getCameraType().isMirrored(), partialTick);
        // Unlike the game, no view bobbing or hurt shake is added to the projection.
        Matrix4f projection = getProjectionMatrix(getFov(mainCamera, partialTick, true));
        // The view matrix turns world directions into camera space; it has no translation.
        Matrix4f view = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        minecraft.levelRenderer.renderLevel(deltaTracker, true, mainCamera, this, lightTexture, view, projection);
    }

    private double getFov(Camera camera, float partialTick, boolean changingFov) {
        // Only the option's value here; the game also adjusts it, for example for the player's
        // movement modifiers and being under water.
        return minecraft.options.fov().get();
    }

    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = minecraft.getWindow().getWidth() / (float) minecraft.getWindow().getHeight();
        // The far plane is fixed at 256 here; the game derives it from the render distance.
        return new Matrix4f().perspective((float) fov * Mth.DEG_TO_RAD, aspect, 0.05F, 256.0F);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }
}
