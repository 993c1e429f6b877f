/*
 * Checks that the client bakes each player model part with its cube pushed out by a small amount
 * of its own, beyond the vanilla growth, so a part and its overlay are kept apart. The helper
 * extra recovers that amount from the first cube's minX, given the box origin and the vanilla
 * growth. The first test reads the default and slim models from the renderer's skin map. The
 * second bakes the inner armor and player layers directly, and checks that the armor bake scope is
 * inactive afterwards and that the player layer gets no armor amount.
 */
package solletro.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PartSeparationTest {
    @TempDir
    Path dir;

    /** How far the part's single cube reaches left of its box origin beyond the vanilla growth. */
    private static float extra(ModelPart part, float originX, float vanillaGrow) {
        // Only the first cube is read. Example: origin -4, vanilla growth 0.5 and a cube minX of
        // -4.501 give -4 - 0.5 + 4.501 = 0.001.
        return originX - vanillaGrow - part.cubes().get(0).minX;
    }

    @Test
    void theClientsPlayerModelsSeparateEachPartFromItsOverlay() throws Exception {
        // Each test starts a client of its own in its own temporary game directory.
        Minecraft minecraft = Main.start(dir);
        for (String skin : new String[] {"default", "slim"}) {
            PlayerModel<AbstractClientPlayer> model = minecraft.getEntityRenderDispatcher().getSkinMap().get(skin).getModel();
            // The slim right arm is one unit narrower, so its box starts at -2 instead of -3.
            float rightArmX = skin.equals("slim") ? -2.0F : -3.0F;
            // Each base part and its overlay share one extra amount, and every pair's amount
            // differs: 0.001 for head and hat, up to 0.006 for the left leg. The 1e-6 tolerance is
            // far below the 0.001 step between pairs.
            assertEquals(0.001F, extra(model.head, -4.0F, 0.0F), 1.0E-6F);
            assertEquals(0.001F, extra(model.hat, -4.0F, 0.5F), 1.0E-6F);
            assertEquals(0.002F, extra(model.body, -4.0F, 0.0F), 1.0E-6F);
            assertEquals(0.002F, extra(model.jacket, -4.0F, 0.25F), 1.0E-6F);
            assertEquals(0.003F, extra(model.rightArm, rightArmX, 0.0F), 1.0E-6F);
            assertEquals(0.003F, extra(model.rightSleeve, rightArmX, 0.25F), 1.0E-6F);
            assertEquals(0.004F, extra(model.leftArm, -1.0F, 0.0F), 1.0E-6F);
            assertEquals(0.004F, extra(model.leftSleeve, -1.0F, 0.25F), 1.0E-6F);
            assertEquals(0.005F, extra(model.rightLeg, -2.0F, 0.0F), 1.0E-6F);
            assertEquals(0.005F, extra(model.rightPants, -2.0F, 0.25F), 1.0E-6F);
            assertEquals(0.006F, extra(model.leftLeg, -2.0F, 0.0F), 1.0E-6F);
            assertEquals(0.006F, extra(model.leftPants, -2.0F, 0.25F), 1.0E-6F);
        }
    }

    @Test
    void onlyArmorLayerBakesGrowArmorCubesAndTheScopeEndsWithTheBake() throws Exception {
        Minecraft minecraft = Main.start(dir);
        ModelPart armor = minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER_INNER_ARMOR);
        // The scope already reads inactive right after the armor bake, so it does not outlive the
        // bake.
        assertFalse(PlayerArmorBakeScope.active());
        // The inner armor is grown 0.5, its legs 0.4; each cube shape gets its own extra amount.
        assertEquals(0.001F, extra(armor.getChild("head"), -4.0F, 0.5F), 1.0E-6F);
        assertEquals(0.001F, extra(armor.getChild("hat"), -4.0F, 1.0F), 1.0E-6F);
        assertEquals(0.002F, extra(armor.getChild("body"), -4.0F, 0.5F), 1.0E-6F);
        assertEquals(0.003F, extra(armor.getChild("right_arm"), -3.0F, 0.5F), 1.0E-6F);
        assertEquals(0.004F, extra(armor.getChild("left_arm"), -1.0F, 0.5F), 1.0E-6F);
        assertEquals(0.005F, extra(armor.getChild("right_leg"), -2.0F, 0.4F), 1.0E-6F);
        assertEquals(0.006F, extra(armor.getChild("left_leg"), -2.0F, 0.4F), 1.0E-6F);
        // The player layer is not armor: only the mesh separation shows, no armor amount on top.
        ModelPart player = minecraft.getEntityModels().bakeLayer(ModelLayers.PLAYER);
        assertEquals(0.001F, extra(player.getChild("head"), -4.0F, 0.0F), 1.0E-6F);
        // The cloak expects no extra at all, unlike the body parts baked beside it.
        assertEquals(0.0F, extra(player.getChild("cloak"), -5.0F, 0.0F), 1.0E-6F);
        assertFalse(PlayerArmorBakeScope.active());
    }
}
