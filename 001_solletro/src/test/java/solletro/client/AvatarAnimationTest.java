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
    private static final float EPSILON = 1.0E-4F;

    @TempDir
    Path game;
    private Minecraft minecraft;
    private PlayerModel<?> model;

    /** Starts the client with one moves pack, in the back third-person view, the player holding the item. */
    private void start(String compat, String clips, ItemStack held) throws Exception {
        minecraft = TestClient.start(game, compat, clips);
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        model = ((PlayerRenderer) minecraft.getEntityRenderDispatcher().getRenderer(minecraft.player)).getModel();
        minecraft.runTicks(2);
    }

    /** Holds the use button for the ticks, then lets it go for a tick. */
    private void use(int ticksHeld) {
        TestClient.use(true);
        minecraft.runTicks(ticksHeld);
        TestClient.use(false);
        minecraft.runTicks(1);
    }

    private static float degrees(float radians) {
        return radians * Mth.RAD_TO_DEG;
    }

    @Test
    void aBoundUseAnimatesTheArmUntilItsClipEndsAndAnUnboundUseLeavesTheVanillaPose() throws Exception {
        start("{\"itemSpecific\": {\"minecraft:fishing_rod\": {\"customAnimation\": [{\"type\": \"cast\", \"name\": \"cast\", \"transition_seconds\": 0}]}}}",
                "{\"cast\": {\"length\": 0.25, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-120, 0, 0]}}}}}",
                new ItemStack(Items.FISHING_ROD));
        assertNull(minecraft.screen, "a moves pack is loaded, so no notice");
        minecraft.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.FILLED_MAP));
        float rest = model.rightArm.xRot;

        use(0);
        assertEquals(-120.0F, degrees(model.rightArm.xRot), EPSILON);
        // The line leaves the tip of the rod as it is drawn in the animated hand.
        assertEquals(0.0, drawn("line_strip").get(0).distanceTo(drawn("item/fishing_rod").get(2)), EPSILON);
        // Under the shoulder camera the held map is drawn as a map.
        assertTrue(drawn("item/filled_map").isEmpty() && !drawn("map/map_background").isEmpty());

        minecraft.runTicks(10);
        assertEquals(rest, model.rightArm.xRot, "the clip has ended");

        minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        use(2);
        assertEquals(rest, model.rightArm.xRot, "the spyglass binds nothing");
    }

    @Test
    void aBowLooseAnimatesOnlyAfterThreeTicksOfDraw() throws Exception {
        start("{\"itemSpecific\": {\"minecraft:bow\": {\"customAnimation\": [{\"type\": \"release\", \"name\": \"loose\", \"transition_seconds\": 0}]}}}",
                "{\"loose\": {\"length\": 1, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-90, 0, 0]}}}}}",
                new ItemStack(Items.BOW));
        minecraft.player.getAbilities().instabuild = true;
        float rest = model.rightArm.xRot;
        use(1);
        assertEquals(rest, model.rightArm.xRot);
        use(3);
        assertEquals(-90.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void aRocketUsedWhileGlidingPlaysTheBoostClip() throws Exception {
        start("{\"default_animations\": [{\"type\": \"elytra_firework\", \"name\": \"boost\", \"transition_seconds\": 0}]}",
                "{\"boost\": {\"length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-150, 0, 0]}}}}}",
                new ItemStack(Items.FIREWORK_ROCKET));
        float rest = model.rightArm.xRot;
        use(0);
        assertEquals(rest, model.rightArm.xRot, "no boost on the ground");
        // In the air, the jump key with an elytra on starts the glide.
        minecraft.player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        minecraft.player.setOnGround(false);
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, true);
        minecraft.runTicks(1);
        minecraft.holdKey(GLFW.GLFW_KEY_SPACE, false);
        use(0);
        assertEquals(-150.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void theUseKeyOnABoatBoardsItAndPlaysTheInteractClip() throws Exception {
        start("{\"emptyHand\": {\"customAnimation\": [{\"type\": \"interact\", \"name\": \"board\", \"transition_seconds\": 0}]}}",
                "{\"board\": {\"length\": 0.5, \"bones\": {\"right_arm\": {\"rotation\": {\"0\": [-60, 0, 0]}}}}}", ItemStack.EMPTY);
        Boat boat = new Boat(EntityType.BOAT, minecraft.level);
        boat.moveTo(0.5, 0.0, 2.0, 0.0F, 0.0F);
        minecraft.level.addFreshEntity(boat);
        // In the front view the pick is along the eye's ray: 45 degrees down, onto the boat 1.5 blocks ahead.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        minecraft.player.setXRot(45.0F);
        use(0);
        assertEquals(boat, minecraft.player.getVehicle());
        assertEquals(-60.0F, degrees(model.rightArm.xRot), EPSILON);
    }

    @Test
    void aLeftHandMirrorsARightHandedClipAndItsItemAndCapeFollowTheBones() throws Exception {
        start("{\"itemSpecific\": {\"minecraft:trident\": {\"customAnimation\": [{\"type\": \"use_item\", \"name\": \"aim\", \"transition_seconds\": 0}]}}}",
                "{\"aim\": {\"length\": 1, \"loop\": true, \"bones\": {\"right_arm\": {\"position\": {\"0\": [1, 2, 3]}, \"rotation\": {\"0\": [-90, 20, 10]}},"
                        + " \"body\": {\"rotation\": {\"0\": [0, 30, 0]}}, \"right_item\": {\"position\": {\"0\": [0, 0, 0], \"1\": [0, 0, -16]}}}}}",
                new ItemStack(Items.TRIDENT));
        // The front view's camera is vanilla's, which stands still, so drawn positions compare from frame to frame.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        minecraft.player.setMainArm(HumanoidArm.LEFT);
        minecraft.player.setSkin(new PlayerSkin(minecraft.player.getSkin().texture(), ResourceLocation.withDefaultNamespace("textures/cape.png"),
                PlayerSkin.Model.WIDE));
        minecraft.runTicks(1);
        float rightRest = model.rightArm.xRot;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        Vec3 capeRest = drawn("cape").get(0).add(camera);

        TestClient.use(true);
        minecraft.runTicks(2);
        assertEquals(-90.0F, degrees(model.leftArm.xRot), EPSILON);
        assertEquals(-20.0F, degrees(model.leftArm.yRot), EPSILON);
        assertEquals(-10.0F, degrees(model.leftArm.zRot), EPSILON);
        PartPose leftRest = model.leftArm.getInitialPose();
        assertEquals(new Vec3(leftRest.x() - 1, leftRest.y() + 2, leftRest.z() + 3), new Vec3(model.leftArm.x, model.leftArm.y, model.leftArm.z));
        assertEquals(rightRest, model.rightArm.xRot);
        // The cape hangs from the body, turned 30 degrees about the body's upright axis through the player.
        Vec3 cape = drawn("cape").get(0).add(camera);
        double turn = Math.atan2(cape.x - 0.5, cape.z - 0.5) - Math.atan2(capeRest.x - 0.5, capeRest.z - 0.5);
        assertEquals(30.0, Math.abs(Mth.wrapDegrees(Math.toDegrees(turn))), 0.01);
        // In 4 ticks the item bone moves 3.2 model pixels, which the player's 15/16 scale draws 0.1875 blocks long.
        Vec3 before = drawn("item/trident").get(0);
        minecraft.runTicks(4);
        assertEquals(0.1875, drawn("item/trident").get(0).distanceTo(before), EPSILON);
    }
}
