/*
 * Records the transforms of a player model's six limbs and its root part, so the pose can be put
 * back later or copied onto another humanoid model. capture reads the parts and apply writes them.
 * The root is not part of the game's model; it comes from PlayerModelRoot, which keeps one per
 * model.
 */
package solletro.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;

import solletro.client.animation.ModelPose;

/** A snapshot of a player model's limbs and root, to be put on the same or another humanoid model. */
public record HumanoidPose(ModelPose head, ModelPose body, ModelPose leftArm, ModelPose rightArm,
        ModelPose leftLeg, ModelPose rightLeg, ModelPose root) {
    public static HumanoidPose capture(PlayerModel<?> model) {
        return new HumanoidPose(ModelPose.capture(model.head), ModelPose.capture(model.body),
                ModelPose.capture(model.leftArm), ModelPose.capture(model.rightArm),
                ModelPose.capture(model.leftLeg), ModelPose.capture(model.rightLeg),
                ModelPose.capture(PlayerModelRoot.root(model)));
    }

    /** Puts the limbs on the model, the hat with the head, and the root when the model is a player's. */
    public void apply(HumanoidModel<?> model) {
        head.apply(model.head);
        // The hat is not recorded; copying the head onto it keeps the overlay with the head.
        model.hat.copyFrom(model.head);
        body.apply(model.body);
        leftArm.apply(model.leftArm);
        rightArm.apply(model.rightArm);
        leftLeg.apply(model.leftLeg);
        rightLeg.apply(model.rightLeg);
        // A plain humanoid model has no root in PlayerModelRoot, so the recorded root is skipped
        // for it.
        if (model instanceof PlayerModel<?> player) root.apply(PlayerModelRoot.root(player));
    }
}
