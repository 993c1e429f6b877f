package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for Minecraft's player inventory screen: its panel and the player's doll drawn in it. */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // A flat grey panel replaces the inventory texture, and the doll does not turn toward the
        // mouse as in Minecraft.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        // The doll stands in its frame at the panel's top left, 30 GUI pixels a block, upright on screen.
        renderEntityInInventory(graphics, leftPos + 51, topPos + 75, 30.0F, new Vector3f(), new Quaternionf().rotationZ(Mth.PI), null,
                player);
    }

    /** Draws the entity through the entity renderers into the GUI's buffers, at the GUI point and scale. */
    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translation,
            Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 50.0F);
        poseStack.scale(scale, scale, -scale);
        poseStack.translate(translation.x, translation.y, translation.z);
        poseStack.mulPose(pose);
        MultiBufferSource.BufferSource buffers = graphics.bufferSource();
        // cameraOrientation is unused here; Minecraft sets it on the dispatcher.
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, poseStack, buffers,
                LightTexture.FULL_BRIGHT);
        buffers.endBatch();
        poseStack.popPose();
    }
}
