/*
 * Drives a real client through TestClient with a moves pack given as compatibility JSON and clip
 * JSON. The tests hold or release the use key for a counted number of ticks, then read the player
 * model's arm and body rotations, or the positions TestClient recorded for the render types that
 * were drawn. Each test starts its own client in a fresh temp directory. Clips give rotations in
 * degrees while model parts hold radians, so the assertions convert with degrees and compare
 * within EPSILON.
 */
package solletro.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solletro.client.TestClient.drawn;

import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class AvatarAnimationTest {
    /**
     * Tolerance for angles after the round trip through float radians, and for drawn positions.
     */
    private static final float EPSILON = 1.0E-4F;

    /**
     * JUnit gives each test a new empty directory, which the client uses as its game folder.
     */
    @TempDir
    Path game;
    private Minecraft minecraft;
    /**
     * The model the player renderer uses; its parts are read after ticks have run.
     */
    private PlayerModel<?> model;

    /** Starts the client with one moves pack, in the back third-person view, the player holding the item. */
    private void start(String compat, String clips, ItemStack held) throws Exception {
        // compat is the pack's animation mapping and clips its clip set, both as JSON text.
        minecraft = TestClient.start(game, compat, clips);
        // A third-person view, so the avatar itself is drawn.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The cast holds because the local player's renderer is a PlayerRenderer; the model is
        // fetched once and reused by every check.
        model = ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
        // Two ticks run before a test reads its rest pose.
        minecraft.runTicks(2);
    }

    /** Holds the use button for the ticks, then lets it go for a tick. */
    private void use(int ticksHeld) {
        // use(0) is a press released at once: down, no ticks, up, then one tick.
        TestClient.use(true);
        minecraft.runTicks(ticksHeld);
        TestClient.use(false);
        minecraft.runTicks(1);
    }

    private static float degrees(float radians) {
        return radians * Mth.RAD_TO_DEG;
    }

    /** A clip that holds the right arm raised by the degrees. */
    private static String raised(int degrees) {
        // raised(-90) yields a one-second clip whose keyframe at time 0 holds the right arm's X
        // rotation at -90 degrees.
        return "{\"length\": 1, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [" + degrees + ", 0, 0]}}}}";
    }

    @Test
    void aBoundUseAnimatesTheArmUntilItsClipEndsAndAnUnboundUseLeavesTheVanillaPose() throws Exception {
        // The rod has a cast with a separate one-handed clip. A transition of 0 makes a pose apply
        // on the tick its clip starts, so exact angles can be checked.
        start("{\"itemSpecific\": {\"minecraft:fishing_rod\": {\"customAnimation\": [{\"type\": \"cast\", \"name\": \"cast\","
                + " \"one_handed\": \"cast_one_handed\", \"transition_seconds\": 0}]}}}",
                "{\"cast\": " + raised(-90) + ", \"cast_one_handed\": {\"length\": 0.25, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-120, 0, 0]}}}}}",
                new ItemStack(Items.FISHING_ROD));
        assertNull(minecraft.screen, "a moves pack is loaded, so no notice");
        // Something in the off hand makes the next cast use the one-handed clip.
        minecraft.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.FILLED_MAP));
        // The rest pose is read before any use, so a later match means the vanilla pose is back.
        float rest = model.rightArm.xRot;

        // The press lasts one tick, inside the one-handed clip's 0.25 seconds, which is 5 ticks.
        use(0);
        assertEquals(-120.0F, degrees(model.rightArm.xRot), EPSILON, "the map in the other hand makes the cast one-handed");
        // The line leaves the tip of the rod as it is drawn in the animated hand.
        assertEquals(0.0, drawn("line_strip").get(0).distanceTo(drawn("item/fishing_rod").get(2)), EPSILON);
        // Under the shoulder camera the held map is drawn as a map.
        assertTrue(drawn("item/filled_map").isEmpty() && !drawn("map/map_background").isEmpty());

        // Ten more ticks, well past the one-handed clip's 5.
        minecraft.runTicks(10);
        // Exact equality, with no tolerance: nothing of the clip remains.
        assertEquals(rest, model.rightArm.xRot, "the clip has ended");

        // The pack has no entry for the spyglass.
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        use(2);
        assertEquals(rest, model.rightArm.xRot, "the spyglass binds nothing");
    }

    @Test
    void aBowLooseAnimatesOnlyAfterThreeTicksOfDraw() throws Exception {
        // Only a release is bound for the bow, with no clip while drawing.
        start("{\"itemSpecific\": {\"minecraft:bow\": {\"customAnimation\": [{\"type\": \"release\", \"name\": \"loose\", \"transition_seconds\": 0}]}}}",
                "{\"loose\": {\"length\": 1, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-90, 0, 0]}}}}}",
                new ItemStack(Items.BOW));
        // Creative play lets the bow draw without arrows.
        minecraft.player.getAbilities().instabuild = true;
        float rest = model.rightArm.xRot;
        // One tick held is too short a draw, so no release plays.
        use(1);
        assertEquals(rest, model.rightArm.xRot);
        // Three ticks held is enough, and the loose clip poses -90.
        use(3);
        assertEquals(-90.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void aRocketUsedWhileGlidingPlaysTheBoostClip() throws Exception {
        // The boost is bound under default_animations by type, not to an item.
        start("{\"default_animations\": [{\"type\": \"elytra_firework\", \"name\": \"boost\", \"transition_seconds\": 0}]}",
                "{\"boost\": {\"length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-150, 0, 0]}}}}}",
                new ItemStack(Items.FIREWORK_ROCKET));
        float rest = model.rightArm.xRot;
        use(0);
        assertEquals(rest, model.rightArm.xRot, "no boost on the ground");
        // In the air, the jump key with an elytra on starts the glide.
        minecraft.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        minecraft.player.setOnGround(false);
        // Space is held for one tick and then let go, before the rocket is used.
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, true);
        minecraft.runTicks(1);
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, false);
        use(0);
        assertEquals(-150.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void theUseKeyOnABoatBoardsItAndPlaysTheInteractClip() throws Exception {
        // The interact clip is bound for an empty hand. The boat is placed at x 0.5, z 2.
        start("{\"emptyHand\": {\"customAnimation\": [{\"type\": \"interact\", \"name\": \"board\", \"transition_seconds\": 0}]}}",
                "{\"board\": {\"length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-60, 0, 0]}}}}}", ItemStack.EMPTY);
        Boat boat = new Boat(EntityType.BOAT, minecraft.level);
        boat.moveTo(0.5, 0.0, 2.0, 0.0F, 0.0F);
        minecraft.level.addFreshEntity(boat);
        // In the front view the pick is along the eye's ray: 45 degrees down, onto the boat 1.5 blocks ahead.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        minecraft.player.setXRot(45.0F);
        use(0);
        // The press both boards the boat and plays the clip: the vehicle is checked first, then
        // the arm's -60.
        assertEquals(boat, minecraft.player.getVehicle());
        assertEquals(-60.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void aLeftHandMirrorsARightHandedClipAndItsItemAndCapeFollowTheBones() throws Exception {
        // The trident's aim loops. It moves and turns the right arm, turns the body 30 degrees,
        // and slides the right item bone from 0 to -16 pixels in Z over one second.
        start("{\"itemSpecific\": {\"minecraft:trident\": {\"customAnimation\": [{\"type\": \"use_item\", \"name\": \"aim\", \"transition_seconds\": 0}]}}}",
                "{\"aim\": {\"length\": 1, \"loop\": true, \"bones\": {\"right_arm\": {\"position\": {\"0\": [1, 2, 3]}, \"rotation\": {\"0\": [-90, 20, 10]}},"
                        + " \"body\": {\"rotation\": {\"0\": [0, 30, 0]}}, \"right_item\": {\"position\": {\"0\": [0, 0, 0], \"1\": [0, 0, -16]}}}}}",
                new ItemStack(Items.TRIDENT));
        // The front view's camera is vanilla's, which stands still, so drawn positions compare from frame to frame.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        // A left main arm makes the right-handed clip play mirrored on the left arm.
        minecraft.player.setMainArm(HumanoidArm.LEFT);
        // A cape texture is set so that a cape is drawn and its position can be followed.
        minecraft.player.setSkin(new PlayerSkin(minecraft.player.getSkin().texture(), ResourceLocation.withDefaultNamespace("textures/cape.png"),
                PlayerSkin.Model.WIDE));
        minecraft.runTicks(1);
        float rightRest = model.rightArm.xRot;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        // Drawn positions are relative to the camera; adding the camera position gives world
        // positions.
        Vec3 capeRest = drawn("cape").get(0).add(camera);

        TestClient.use(true);
        minecraft.runTicks(2);
        // The mirror keeps the X rotation and negates Y and Z: (-90, 20, 10) becomes (-90, -20,
        // -10).
        assertEquals(-90.0F, degrees(model.leftArm.xRot), EPSILON);
        assertEquals(-20.0F, degrees(model.leftArm.yRot), EPSILON);
        assertEquals(-10.0F, degrees(model.leftArm.zRot), EPSILON);
        PartPose leftRest = model.leftArm.getInitialPose();
        // Position mirrors by negating x: the clip's offset (1, 2, 3) becomes (-1, 2, 3) from the
        // left arm's initial pose.
        assertEquals(new Vec3(leftRest.x() - 1, leftRest.y() + 2, leftRest.z() + 3), new Vec3(model.leftArm.x, model.leftArm.y, model.leftArm.z));
        // The right arm is not posed by the mirrored clip and keeps its rest angle.
        assertEquals(rightRest, model.rightArm.xRot);
        // The cape hangs from the body, turned 30 degrees about the body's upright axis through the player.
        Vec3 cape = drawn("cape").get(0).add(camera);
        // Each angle about the vertical is measured around x 0.5, z 0.5, and the difference is
        // wrapped into ±180 degrees before the 30-degree turn is compared.
        double turn = Math.atan2(cape.x - 0.5, cape.z - 0.5) - Math.atan2(capeRest.x - 0.5, capeRest.z - 0.5);
        assertEquals(30.0, Math.abs(Mth.wrapDegrees(Math.toDegrees(turn))), 0.01);
        // In 4 ticks the item bone moves 3.2 model pixels, which the player's 15/16 scale draws 0.1875 blocks long.
        Vec3 before = drawn("item/trident").get(0);
        minecraft.runTicks(4);
        // 4 ticks is 0.2 seconds of a 16-pixel-per-second slide, so 3.2 pixels; 3.2 / 16 × 15 / 16
        // = 0.1875 blocks.
        assertEquals(0.1875, drawn("item/trident").get(0).distanceTo(before), EPSILON);
    }

    @Test
    void aBowSequenceChargesWhileDrawnHoldsOnceChargedAndReleasesWhenLetGo() throws Exception {
        // A bow sequence: idle while held, charge for 4 ticks, then hold the aim clip's last
        // frame, and release when the key is let go. A draw shorter than 4 ticks does not count.
        start("{\"format_version\": 2, \"items\": {\"minecraft:bow\": {\"sequence\": {\"behavior\": \"bow\", \"charge_ticks\": 4,"
                + " \"minimum_charge_ticks\": 4, \"defaults\": {\"transition_seconds\": 0}}, \"animations\": {\"idle\": \"idle\", \"charge\": \"draw\","
                + " \"hold\": {\"clip\": \"aim\", \"hold_last_frame\": true}, \"release\": \"loose\"}}}}",
                "{\"idle\": " + raised(-20) + ", \"draw\": " + raised(-30) + ", \"loose\": " + raised(-50)
                        + ", \"aim\": {\"bones\": {\"right_arm\": {\"rotation\": {\"0\": [0, 0, 0], \"1\": [-40, 0, 0]}}}}}",
                new ItemStack(Items.BOW));
        minecraft.player.getAbilities().instabuild = true;
        assertEquals(-20.0F, degrees(model.rightArm.xRot), EPSILON, "idle while held");
        TestClient.use(true);
        minecraft.runTicks(4);
        assertEquals(-30.0F, degrees(model.rightArm.xRot), EPSILON, "charging for its 4 ticks");
        // The fifth tick is past the 4 ticks of charge, so the hold's last frame, -40, applies.
        minecraft.runTicks(1);
        assertEquals(-40.0F, degrees(model.rightArm.xRot), EPSILON, "holding, from the hold's last frame");
        TestClient.use(false);
        minecraft.runTicks(1);
        assertEquals(-50.0F, degrees(model.rightArm.xRot), EPSILON, "released");
        // Twenty ticks let the release play out before the next shot.
        minecraft.runTicks(20);
        // A shot after 3 ticks of draw, short of the sequence's minimum charge, plays no release.
        use(3);
        // Back to idle's -20 rather than loose's -50.
        assertEquals(-20.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void inCreativeFlightAnItemsActionClipsTakeTurnsAndPoseOnlyTheArms() throws Exception {
        // The rod's cast takes turns between the clips cast and flick; cast also turns the body 30
        // degrees.
        start("{\"format_version\": 2, \"items\": {\"minecraft:fishing_rod\": {\"animations\": {\"cast\": {\"variants\": [\"cast\", \"flick\"], \"transition_seconds\": 0}}}}}",
                "{\"flick\": " + raised(-60) + ", \"cast\": {\"length\": 1, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-120, 0, 0]}},"
                        + " \"body\": {\"rotation\": {\"0\": [0, 30, 0]}}}}}",
                new ItemStack(Items.FISHING_ROD));
        // Creative flight, off the ground.
        minecraft.player.getAbilities().mayfly = true;
        minecraft.player.getAbilities().flying = true;
        minecraft.player.setOnGround(false);
        use(0);
        assertEquals(-120.0F, degrees(model.rightArm.xRot), EPSILON);
        assertEquals(0.0F, model.body.yRot, "the flight pose keeps the cast off the body");
        // The next use reels the line in, the one after casts again with the next variant.
        use(0);
        use(0);
        // The third use, the second cast, plays flick's -60.
        assertEquals(-60.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void eachItemsVariantsTakeTurnsWhateverAnotherItemPlayedBetween() throws Exception {
        // A format string for a one-second clip that turns the body by the given degrees about Y.
        String body = "{\"length\": 1, \"bones\": {\"body\": {\"rotation\": {\"0\": [0, %d, 0]}}}}";
        // The trident has two-variant lists for use and use_item; the spyglass has one clip for
        // each, u3 and t3.
        start("{\"format_version\": 2, \"items\": {\"minecraft:trident\": {\"animations\": {"
                + "\"use\": {\"variants\": [\"u1\", \"u2\"], \"transition_seconds\": 0}, \"use_item\": {\"variants\": [\"t1\", \"t2\"], \"transition_seconds\": 0}}},"
                + " \"minecraft:spyglass\": {\"animations\": {\"use\": {\"clip\": \"u3\", \"transition_seconds\": 0}, \"use_item\": {\"clip\": \"t3\", \"transition_seconds\": 0}}}}}",
                "{\"u1\": " + body.formatted(10) + ", \"u2\": " + body.formatted(20) + ", \"u3\": " + body.formatted(40)
                        + ", \"t1\": " + raised(-30) + ", \"t2\": " + raised(-60) + ", \"t3\": " + raised(-90) + "}",
                new ItemStack(Items.TRIDENT));
        // The use's clip moves the body, the clip while in use the arm.
        float[][] seen = new float[3][];
        // Trident, spyglass, trident: a spyglass use sits between the trident's two.
        ItemStack[] held = {new ItemStack(Items.TRIDENT), new ItemStack(Items.SPYGLASS), new ItemStack(Items.TRIDENT)};
        for (int i = 0; i < held.length; i++) {
            minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, held[i]);
            TestClient.use(true);
            // Two ticks held, then the body and arm angles are read while the key is still down.
            minecraft.runTicks(2);
            seen[i] = new float[] {degrees(model.body.yRot), degrees(model.rightArm.xRot)};
            TestClient.use(false);
            minecraft.runTicks(1);
        }
        // The first trident use plays u1's 10 and t1's -30; the spyglass then plays its only
        // clips, u3's 40 and t3's -90.
        assertEquals(10.0F, seen[0][0], EPSILON);
        assertEquals(-30.0F, seen[0][1], EPSILON);
        assertEquals(40.0F, seen[1][0], EPSILON);
        assertEquals(-90.0F, seen[1][1], EPSILON);
        assertEquals(20.0F, seen[2][0], EPSILON, "the trident's second use variant");
        assertEquals(-60.0F, seen[2][1], EPSILON, "the trident's second use_item variant");
    }

    @Test
    void touchingDownAfterALongFallPlaysThePacksLandingEntry() throws Exception {
        // Landing is bound in the pack's defaults, for no item in particular.
        start("{\"format_version\": 2, \"defaults\": {\"animations\": {\"landing\": {\"clip\": \"land\", \"transition_seconds\": 0}}}}",
                "{\"land\": {\"length\": 0.5, \"bones\": {\"body\": {\"rotation\": {\"0\": [0, 25, 0]}}}}}", ItemStack.EMPTY);
        minecraft.player.setOnGround(false);
        // Four ticks off the ground, from y 4 down to y 1, one block per tick.
        for (int y = 4; y > 0; y--) {
            minecraft.player.setPos(0.5, y, 0.5);
            minecraft.runTicks(1);
        }
        // Exact 0: nothing plays during the fall.
        assertEquals(0.0F, model.body.yRot);
        minecraft.player.setPos(0.5, 0.0, 0.5);
        minecraft.player.setOnGround(true);
        // The touchdown at y 0 with onGround true comes after the fall; one tick later the landing
        // clip holds the body at 25 degrees.
        minecraft.runTicks(1);
        assertEquals(25.0F, degrees(model.body.yRot), EPSILON, "a fall of 4 blocks, past the minimum of 3");
    }
}
