/*
 * Checks that rowing a boat in third person turns its paddles away from the vanilla stroke, aims
 * the rider's arms at the grips BoatPaddleAnimation solves, and moves the rider back by a ramped
 * weight. It also checks that a clip holding one arm still shows while the other arm rows. With no
 * visible rower, the paddles must match BoatPaddleAnimation.vanillaPose exactly. The helpers read
 * what the client leaves behind: the paddle ModelPart, by reflection into BoatRenderer's private
 * models map, and vertex positions from MultiBufferSource.BufferSource.drawn, which holds the
 * batches the latest frame flushed.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import solletro.client.TestClient;

class BoatRowingTest {
    @TempDir
    Path game;
    private Minecraft minecraft;

    /** Starts the client in the view. */
    private void start(CameraType view) throws Exception {
        minecraft = Main.start(game);
        minecraft.options.setCameraType(view);
    }

    /** A boat at the yaw, put at the player's feet. */
    private Boat boat(boolean chest, float yaw) {
        // Every boat is placed at the same spot, so in the last test the two boats overlap and
        // share one centre.
        Boat boat = chest ? new ChestBoat(EntityType.CHEST_BOAT, minecraft.level) : new Boat(EntityType.BOAT, minecraft.level);
        boat.moveTo(0.5, 0.0, 0.5, yaw, 0.0F);
        minecraft.level.addFreshEntity(boat);
        return boat;
    }

    /** The left paddle of the model the boat is drawn with. */
    private ModelPart leftPaddle(Boat boat) throws Exception {
        // BoatRenderer keeps its models in a private map keyed by boat type. Only the OAK entry is
        // read, and the tests rely on their boats drawing with it, as the oak texture names in the
        // last test show.
        Field models = BoatRenderer.class.getDeclaredField("models");
        models.setAccessible(true);
        Object model = ((Map<?, ?>) models.get(minecraft.getEntityRenderDispatcher().getRenderer(boat))).get(Boat.Type.OAK);
        Field paddle = model.getClass().getDeclaredField("leftPaddle");
        paddle.setAccessible(true);
        return (ModelPart) paddle.get(model);
    }

    /** Where the last batch drawn with the texture put its vertices. */
    private static List<Vec3> drawn(String texture) {
        // reduce keeps the last matching batch, so the latest flush with that texture wins.
        // orElseThrow fails the test if nothing was drawn with it.
        return MultiBufferSource.BufferSource.drawn().stream().filter(batch -> batch.type().toString().contains(texture))
                .reduce((first, last) -> last).orElseThrow().vertices().stream().map(v -> new Vec3(v.x(), v.y(), v.z())).toList();
    }

    /** The inventory's doll of the player, drawn in a frame. */
    private List<Vec3> doll() {
        // One full frame with the inventory open draws the doll. The screen is closed again so
        // later ticks run with no screen, and the steve texture picks the player's batch.
        minecraft.setScreen(new InventoryScreen(minecraft.player));
        minecraft.render(1.0F);
        minecraft.setScreen(null);
        return drawn("steve");
    }

    /** The arm's axis, from its shoulder (2 px down the arm, 1 px out), runs through the grip. */
    private static void assertAimsAt(ModelPart arm, Vec3 grip, float palmX) {
        // rotationZYX(z, y, x) builds Z·Y·X, so a vector is turned about x first, then y, then z.
        Quaternionf turn = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot);
        // The point lies palmX px across and -2·yScale px along the part's y axis. It is turned
        // with the part and then moved to the part's pivot.
        Vector3f shoulder = turn.transform(new Vector3f(palmX, -2.0F * arm.yScale, 0.0F)).add(arm.x, arm.y, arm.z);
        // The grip is in blocks and is multiplied by 16 into model pixels, so it can be compared
        // with the shoulder point.
        Vector3f toGrip = grip.toVector3f().mul(16.0F).sub(shoulder).normalize();
        // The arm's turned +y axis must point along the shoulder-to-grip direction. A dot product
        // of 1 within 1e-4 allows an angle of about sqrt(2e-4) ≈ 0.014 rad, roughly 0.8 degrees.
        assertEquals(1.0F, turn.transform(new Vector3f(0.0F, 1.0F, 0.0F)).dot(toGrip), 1.0E-4F);
    }

    @Test
    void rowingTurnsThePaddlesFromTheVanillaStrokeAndFitsTheRowerToThem() throws Exception {
        start(CameraType.THIRD_PERSON_BACK);
        Boat boat = boat(false, 0.0F);
        minecraft.player.startRiding(boat);
        PlayerRenderer renderer = (PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player);
        PlayerModel<?> model = renderer.getModel();
        ModelPart paddle = leftPaddle(boat);
        // The doll is captured before any rowing, so the later doll can be compared with it vertex
        // for vertex.
        List<Vec3> restingDoll = doll();

        minecraft.holdKey(GLFW.GLFW_KEY_W, true);
        minecraft.runTicks(2);
        // After two ticks of holding W, the weight lies strictly between 0 and 1, which shows the
        // paddling eases in rather than switching on.
        float weight = BoatPaddleAnimation.weight(boat, 0.5F);
        assertTrue(weight > 0.0F && weight < 1.0F, "the paddling ramps in");
        // The offset is 0.3125 blocks (5 px of 16) back, scaled by the weight: a weight of 0.4
        // gives -0.125.
        assertEquals(-0.3125 * weight, renderer.getRenderOffset(minecraft.player, 0.5F).z, 1.0E-6, "5 px back, by the weight");
        minecraft.runTicks(5);
        // The extra ticks let the weight reach 1, which the later check of a full -0.3125 offset
        // relies on.
        minecraft.tick();
        // Frame times between ticks too, where the tick count plus the partial rounds in float.
        float[] partials = {0.3F, 0.5F, 1.0F};
        float[] paddleYaw = new float[partials.length];
        float[] armPitch = new float[partials.length];
        for (int frame = 0; frame < partials.length; frame++) {
            float partial = partials[frame];
            minecraft.render(partial);
            // vanillaPose for paddle 0 at the boat's rowing time is the stroke the game would
            // draw. The drawn paddle must differ from it by more than 0.1 rad of yaw.
            BoatPaddleAnimation.Pose vanilla = BoatPaddleAnimation.vanillaPose(0, boat.getRowingTime(0, partial));
            assertNotEquals(vanilla.yaw(), paddle.yRot, 0.1F);
            BoatPaddleAnimation.Frame solved = BoatPaddleAnimation.frame(boat, partial);
            // palmX is +1 for the left arm and -1 for the right, mirroring the shoulder offset
            // across the body.
            assertAimsAt(model.leftArm, solved.leftGrip(), 1.0F);
            assertAimsAt(model.rightArm, solved.rightGrip(), -1.0F);
            paddleYaw[frame] = paddle.yRot;
            armPitch[frame] = model.rightArm.xRot;
        }
        // Partials 0.5 and 1.0 give different angles, which shows the pose is worked out for each
        // frame and not only once a tick.
        assertNotEquals(paddleYaw[1], paddleYaw[2], 0.01F, "the paddle follows the frame");
        assertNotEquals(armPitch[1], armPitch[2], 0.01F, "so does the arm");
        assertEquals(-0.3125, renderer.getRenderOffset(minecraft.player, 1.0F).z, 1.0E-6);
        // The doll drawn while rowing matches the resting one, so neither the back offset nor the
        // rowing pose reaches the inventory doll.
        assertEquals(restingDoll, doll(), "the doll sits at its own origin");

        minecraft.holdKey(GLFW.GLFW_KEY_W, false);
        // Thirty ticks after W is released, two renders at different partials must leave the
        // paddle yaw equal within 1e-4.
        minecraft.runTicks(30);
        minecraft.render(0.5F);
        float settled = paddle.yRot;
        minecraft.render(1.0F);
        assertEquals(settled, paddle.yRot, 1.0E-4F, "released, the paddle rests");
    }

    @Test
    void anArmAClipHoldsWhileRowingShowsTheClipAndTheOtherArmRows() throws Exception {
        // The pack plays a 0.5-length clip, "hold", on the rod's cast. The clip pitches the right
        // arm to -120 degrees, and its transition of 0 applies it at once.
        minecraft = TestClient.start(game, "{\"format_version\": 2, \"items\": {\"minecraft:fishing_rod\": {\"animations\": {"
                + "\"cast\": {\"clip\": \"hold\", \"transition_seconds\": 0}}}}}",
                "{\"hold\": {\"length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-120, 0, 0]}}}}}");
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        Boat boat = boat(false, 0.0F);
        minecraft.player.startRiding(boat);
        PlayerModel<?> model = ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
        minecraft.holdKey(GLFW.GLFW_KEY_W, true);
        minecraft.runTicks(10);
        // The rod cast from the seat.
        TestClient.use(true);
        // use is pressed for one tick and then released, so the cast starts while the player sits
        // in the rowed boat.
        minecraft.runTicks(1);
        TestClient.use(false);
        // The test expects the clip to hold the arm for all eight frames, one tick apart.
        for (int tick = 0; tick < 8; tick++) {
            minecraft.render(0.5F);
            BoatPaddleAnimation.Frame solved = BoatPaddleAnimation.frame(boat, 0.5F);
            // The clip's arm, leaned with the rower's torso, for the clip's length.
            assertEquals(-120.0F, (model.rightArm.xRot - solved.torsoPitch()) * Mth.RAD_TO_DEG, 1.0E-3F, "tick " + tick);
            // The left arm, which the clip leaves free, must still aim at its solved grip.
            assertAimsAt(model.leftArm, solved.leftGrip(), 1.0F);
            minecraft.runTicks(1);
        }
    }

    @Test
    void withNoRowerThePaddlesKeepTheVanillaStrokeAndChestBoatsRowTheOppositeSide() throws Exception {
        // In first person the player is no rower, and the camera stands over both boats' centre.
        start(CameraType.FIRST_PERSON);
        Boat boat = boat(false, 170.0F);
        Boat chestBoat = boat(true, 170.0F);
        minecraft.render(1.0F);
        List<Vec3> chestHull = drawn("chest_boat/oak");
        // The chest hull is the plain one turned 180° about the boats' vertical axis.
        for (Vec3 vertex : drawn("entity/boat/oak")) {
            // A half turn about the vertical axis maps (x, y, z) to (-x, y, -z). Every plain-hull
            // vertex must find a chest-hull vertex within 1e-4 blocks of its image. This works in
            // camera space only because the camera stands over the shared centre, which puts that
            // axis at x = z = 0.
            assertTrue(chestHull.stream().anyMatch(turned -> turned.distanceTo(new Vec3(-vertex.x, vertex.y, -vertex.z)) < 1.0E-4));
        }

        minecraft.holdKey(GLFW.GLFW_KEY_W, true);
        // Each boat is ridden in turn. In first person the player is no rower, so its paddles must
        // keep the vanilla stroke.
        for (Boat rowed : List.of(boat, chestBoat)) {
            minecraft.player.startRiding(rowed);
            minecraft.runTicks(3);
            minecraft.render(0.5F);
            // For the chest boat, paddle 1's rowing time is negated and fed into paddle 0's
            // vanilla pose; this is the opposite-side stroke the left paddle must show. The plain
            // boat uses paddle 0's own time.
            float time = rowed == chestBoat ? -rowed.getRowingTime(1, 0.5F) : rowed.getRowingTime(0, 0.5F);
            // A zero time would let the check pass against a paddle at rest.
            assertNotEquals(0.0F, time);
            BoatPaddleAnimation.Pose vanilla = BoatPaddleAnimation.vanillaPose(0, time);
            assertEquals(vanilla.pitch(), leftPaddle(rowed).xRot, 1.0E-5F);
            assertEquals(vanilla.yaw(), leftPaddle(rowed).yRot, 1.0E-5F);
        }
    }
}
