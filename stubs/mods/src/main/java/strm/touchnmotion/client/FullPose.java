package strm.touchnmotion.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

/**
 * Stand-in for Touch & Motion's full-pose routine. The mod moves a player's limbs from what they
 * touch and how the player moves; this stand-in leans each limb it is handed a little further
 * forward, by {@link #LEAN}, and remembers the finished pose of each player to carry it onto other
 * models. No Entity Model Features is here, so no model counts as customized.
 */
public final class FullPose {
    /** How far the routine turns each limb about its x axis, in radians. */
    public static final float LEAN = 0.1F;
    private static final List<String> LIMBS = List.of("head", "body", "left_arm", "right_arm", "left_leg", "right_leg");
    private static final Map<UUID, Map<String, ModelPart>> FINISHED = new HashMap<>();

    private FullPose() {}

    public static boolean customized(Object model) {
        return false;
    }

    /** The player is not posed this frame: the pose remembered for it is dropped. */
    public static void suspend(UUID player) {
        FINISHED.remove(player);
    }

    /** Starts the player's frame: the torso's transform before the routine moves it. */
    public static Matrix4f begin(UUID player, Function<String, ModelPart> parts) {
        ModelPart body = parts.apply("body");
        return new Matrix4f().translation(body.x, body.y, body.z).rotateZYX(body.zRot, body.yRot, body.xRot);
    }

    public static void apply(UUID player, Function<String, ModelPart> parts) {
        for (String limb : LIMBS) parts.apply(limb).xRot += LEAN;
    }

    /** Keeps a copy of the player's finished limbs and root; the carried pose is the finished one, so the torso's start is not needed. */
    public static void remember(UUID player, Function<String, ModelPart> parts, Matrix4f baseTorso) {
        Map<String, ModelPart> finished = new HashMap<>();
        for (String name : LIMBS) {
            ModelPart copy = new ModelPart(List.of(), Map.of());
            copy.copyFrom(parts.apply(name));
            finished.put(name, copy);
        }
        FINISHED.put(player, finished);
    }

    /** Puts the player's remembered pose on another model's parts. */
    public static void carry(UUID player, Function<String, ModelPart> parts) {
        FINISHED.getOrDefault(player, Map.of()).forEach((name, pose) -> parts.apply(name).copyFrom(pose));
    }
}
