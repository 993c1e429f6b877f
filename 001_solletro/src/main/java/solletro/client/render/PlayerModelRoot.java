/*
 * Gives each player model an extra empty ModelPart to act as its root. The part is created on
 * first request and kept in a map that is weak on the model. allParts lists the root first,
 * followed by every part a pose may move, and reaches the cloak and ear through a mixin accessor.
 * syncSkin copies the base parts onto their overlays after a pose has moved them.
 */
package solletro.client.render;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import solletro.mixin.client.PlayerModelAccessor;

/**
 * The player model's root part, which the game's player model does not keep: one transform per
 * model that stands above all its parts, and the lists of its parts.
 */
public final class PlayerModelRoot {
    private static final Map<PlayerModel<?>, ModelPart> ROOTS = new WeakHashMap<>();

    private PlayerModelRoot() {}

    public static ModelPart root(PlayerModel<?> model) {
        // An empty part with no cubes or children carries only a transform; every later call for
        // the same model returns this same instance.
        return ROOTS.computeIfAbsent(model, ignored -> new ModelPart(List.of(), Map.of()));
    }

    /** The root and every part a pose may move: limbs, skin overlays, cloak and ears. */
    public static List<ModelPart> allParts(PlayerModel<?> model) {
        // The cast holds because the accessor mixin is applied to the player model class.
        PlayerModelAccessor hidden = (PlayerModelAccessor) model;
        return List.of(root(model), model.head, model.hat, model.body, model.jacket, model.leftArm, model.rightArm,
                model.leftSleeve, model.rightSleeve, model.leftLeg, model.rightLeg, model.leftPants, model.rightPants,
                hidden.solletro$cloak(), hidden.solletro$ear());
    }

    /** Puts each skin overlay on its base part again, as the model's own posing does. */
    public static void syncSkin(PlayerModel<?> model) {
        // Must run after the base parts are posed; otherwise the overlays lag behind them.
        model.hat.copyFrom(model.head);
        model.jacket.copyFrom(model.body);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftPants.copyFrom(model.leftLeg);
        model.rightPants.copyFrom(model.rightLeg);
    }
}
