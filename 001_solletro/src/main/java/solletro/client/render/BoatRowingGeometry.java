/*
 * Poses a seated rower so the rider's hands meet the boat paddles. solve runs first: it computes
 * each paddle's grip point from the hull matrix, fits a torso pitch about the hips (and, in a
 * chest boat, a yaw) that brings the shoulders within arm reach, may turn each paddle toward a
 * reachable point, and returns a Frame. apply then edits the PlayerModel parts in place: it turns
 * and leans body, head and arms about the hip pivot, aims each arm at its grip with constrainArm,
 * and blends the result back toward the captured poses. Model parts are in pixels while grip
 * points travel in blocks, so values are multiplied or divided by 16 at each crossing.
 */
package solletro.client.render;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import solletro.client.animation.ModelPose;
import solletro.client.animation.QuaternionAngles;

/**
 * Fits a rowing rider to the boat paddles: the torso leans about the hips and
 * each arm is aimed at the grip point of its paddle.
 */
public final class BoatRowingGeometry {
    /**
     * One model pixel in blocks; the paddle offsets below are written in pixels and scaled by
     * this.
     */
    private static final float PIXEL = 0.0625F;
    /**
     * Clamp on an arm's length relative to its 12 pixel rest length: 0.92 and 1.05 give the 11.04
     * to 12.6 pixel band that fixedSeatTorso also uses, and that keepReach uses in blocks as 0.69
     * to 0.7875.
     */
    private static final float MIN_ARM_SCALE = 0.92F;
    private static final float MAX_ARM_SCALE = 1.05F;
    /** Largest paddle turn, in radians, toward a reachable contact. */
    private static final float MAX_PADDLE_TURN = 1.2F;
    /**
     * Largest torso lean either way, pi/4 radians.
     */
    private static final float MAX_TORSO_PITCH = Mth.HALF_PI * 0.5F;

    private BoatRowingGeometry() {
    }

    /**
     * Applies a solved frame to the model: torso yaw and pitch about the hips,
     * arms aimed at the grips, an arm a use or an action holds kept in its clip by
     * that share (leaned with the torso), then everything blended from the original
     * pose by the frame's weight.
     */
    public static void apply(PlayerModel model, BoatPaddleAnimation.Frame solution,
            boolean slim, float leftAction, float rightAction) {
        // Captured before any change; the final blends treat these as the weight-zero pose.
        ModelPose body = ModelPose.capture(model.body);
        ModelPose head = ModelPose.capture(model.head);
        ModelPose left = ModelPose.capture(model.leftArm);
        ModelPose right = ModelPose.capture(model.rightArm);

        // Yaw is applied before the pitch lean, the same yaw-then-pitch order rotatedReach uses
        // when fitting a chest seat.
        if (solution.torsoYaw() != 0) {
            // Hip pivot: 12 pixels down the body's own axis, scaled by yScale, turned with the
            // body and offset by its position.
            Vector3f pivot = rotation(model.body)
                    .transform(new Vector3f(0, 12 * model.body.yScale, 0))
                    .add(model.body.x, model.body.y, model.body.z);
            Quaternionf turn = new Quaternionf().rotationY(solution.torsoYaw());
            leanPart(model.body, pivot, turn, true);
            // The head is only carried around the pivot; its own rotation is left unchanged.
            leanPart(model.head, pivot, turn, false);
            leanPart(model.leftArm, pivot, turn, true);
            leanPart(model.rightArm, pivot, turn, true);
        }
        lean(model, solution.torsoPitch());
        // Arm poses after the lean but before aiming; blending back toward them keeps an arm held
        // by a use or action in its clip pose while it still leans with the torso.
        ModelPose leftHeld = ModelPose.capture(model.leftArm);
        ModelPose rightHeld = ModelPose.capture(model.rightArm);
        constrainArm(model.leftArm, solution.leftGrip().toVector3f(), true, slim);
        constrainArm(model.rightArm, solution.rightGrip().toVector3f(), false, slim);
        // Example: leftAction 1 gives w 0 and restores the held pose fully, leftAction 0 keeps the
        // aimed arm, and 0.25 keeps three quarters of the aim.
        blend(model.leftArm, leftHeld, 1 - leftAction);
        blend(model.rightArm, rightHeld, 1 - rightAction);

        blend(model.body, body, solution.weight());
        blend(model.head, head, solution.weight());
        blend(model.leftArm, left, solution.weight());
        blend(model.rightArm, right, solution.weight());
    }

    /**
     * Moves a part from a captured pose (w 0) to its current pose (w 1): position and scale
     * linearly, rotation by quaternion slerp converted back to Z-Y-X angles, so a large change
     * takes the short way round instead of mixing each angle separately.
     */
    private static void blend(ModelPart part, ModelPose from, float w) {
        part.x = Mth.lerp(w, from.x(), part.x);
        part.y = Mth.lerp(w, from.y(), part.y);
        part.z = Mth.lerp(w, from.z(), part.z);
        Quaternionf fromQuaternion = new Quaternionf().rotationZYX(from.zRot(),
                from.yRot(), from.xRot());
        Vector3f euler = QuaternionAngles.zyx(fromQuaternion.slerp(rotation(part), w));
        part.setRotation(euler.x, euler.y, euler.z);
        part.xScale = Mth.lerp(w, from.xScale(), part.xScale);
        part.yScale = Mth.lerp(w, from.yScale(), part.yScale);
        part.zScale = Mth.lerp(w, from.zScale(), part.zScale);
    }

    /**
     * Non-chest entry; with motion null no rider motion reshapes the torso or the paddles.
     */
    public static BoatPaddleAnimation.Frame solve(PlayerModel model, Matrix4f toModel,
            boolean raft, boolean slim, BoatPaddleAnimation.Pose left,
            BoatPaddleAnimation.Pose right, float weight,
            float leftAction, float rightAction) {
        return solve(model, toModel, raft, false, slim, left, right, weight,
                leftAction, rightAction, null, 0);
    }

    /** Chest boats swap which paddle each hand takes and fit the torso to a fixed seat. */
    public static BoatPaddleAnimation.Frame solve(PlayerModel model, Matrix4f toModel,
            boolean raft, boolean chest, boolean slim, BoatPaddleAnimation.Pose left,
            BoatPaddleAnimation.Pose right, float weight, float leftAction, float rightAction) {
        return solve(model, toModel, raft, chest, slim, left, right, weight, leftAction,
                rightAction, null, 0);
    }

    /**
     * Core solver. Shoulders and hips come from the model's current pose; contacts are returned in
     * blocks in the space toModel maps paddle offsets into.
     */
    static BoatPaddleAnimation.Frame solve(PlayerModel model, Matrix4f toModel,
            boolean raft, boolean chest, boolean slim, BoatPaddleAnimation.Pose left,
            BoatPaddleAnimation.Pose right, float weight, float leftAction,
            float rightAction, BoatPaddleAnimation.RiderMotion motion, double time) {
        Matrix4f boat = toModel;
        // In a chest boat the left hand takes paddle 1 with the right pose and the right hand
        // paddle 0 with the left pose.
        int leftPaddle = chest ? 1 : 0;
        int rightPaddle = chest ? 0 : 1;
        BoatPaddleAnimation.Pose leftAssigned = chest ? right : left;
        BoatPaddleAnimation.Pose rightAssigned = chest ? left : right;

        Vector3f leftContact = paddleGrip(boat, raft, leftPaddle, leftAssigned);
        Vector3f rightContact = paddleGrip(boat, raft, rightPaddle, rightAssigned);
        // Chest boats end here: the paddles keep their given poses and only the seat pitch and yaw
        // are fitted, with no use of motion or the action shares.
        if (chest) {
            SeatFit seat = fixedSeatTorso(model, leftContact, rightContact, slim);
            return new BoatPaddleAnimation.Frame(left, right,
                    new Vec3(leftContact.x, leftContact.y, leftContact.z),
                    new Vec3(rightContact.x, rightContact.y, rightContact.z),
                    seat.pitch(), weight, seat.yaw());
        }
        // The same grip point is passed as tip and hand, so each segment collapses to that point
        // and armReachCost measures straight to the grip; each row share is 1 minus that side's
        // action.
        float torso = fittedTorsoPitch(model, leftContact, rightContact,
                leftContact, rightContact, slim, 1.0F - leftAction, 1.0F - rightAction);
        torso = Mth.clamp(torso, -MAX_TORSO_PITCH, MAX_TORSO_PITCH);
        // Motion may reshape the fitted pitch over time; its output is clamped again to the same
        // range.
        if (motion != null) {
            torso = Mth.clamp(motion.torso(torso, time),
                    -MAX_TORSO_PITCH, MAX_TORSO_PITCH);
        }

        // Shoulders are leaned by the final pitch about the hip pivot and converted to blocks, so
        // paddle contacts are sought from where apply will put the shoulders.
        Vector3f pivot = rotation(model.body).transform(new Vector3f(0, 12 * model.body.yScale, 0))
                .add(model.body.x, model.body.y, model.body.z);
        Quaternionf lean = new Quaternionf().rotationX(torso);
        Vector3f leftShoulder = lean.transform(
                shoulder(model.leftArm, true, slim).sub(pivot)).add(pivot).div(16);
        Vector3f rightShoulder = lean.transform(
                shoulder(model.rightArm, false, slim).sub(pivot)).add(pivot).div(16);
        // The turn share is the weight times how free that hand is; an action share of 1 leaves
        // the paddle at its assigned pose unless motion moves it.
        Contact l = contact(boat, raft, leftPaddle, leftAssigned, leftShoulder,
                weight * (1 - leftAction), MAX_PADDLE_TURN, motion, time);
        Contact r = contact(boat, raft, rightPaddle, rightAssigned, rightShoulder,
                weight * (1 - rightAction), MAX_PADDLE_TURN, motion, time);
        return new BoatPaddleAnimation.Frame(chest ? r.pose() : l.pose(),
                chest ? l.pose() : r.pose(),
                new Vec3(l.point().x, l.point().y, l.point().z),
                new Vec3(r.point().x, r.point().y, r.point().z),
                torso, weight);
    }

    /**
     * A paddle pose paired with the grip point, in blocks, that it produces.
     */
    private record Contact(BoatPaddleAnimation.Pose pose, Vector3f point) {
    }

    /** Torso pitch and yaw, in radians, about the hips. */
    private record SeatFit(float pitch, float yaw) {
    }

    /**
     * Fits pitch and yaw together for a chest seat. Shoulders and grips are taken relative to the
     * hip pivot in pixels; each candidate turns the shoulders by yaw and then pitch and scores
     * their distances to the fixed grips.
     */
    private static SeatFit fixedSeatTorso(PlayerModel model, Vector3f leftContact,
            Vector3f rightContact, boolean slim) {
        Vector3f pivot = rotation(model.body).transform(new Vector3f(0, 12 * model.body.yScale, 0))
                .add(model.body.x, model.body.y, model.body.z);
        Vector3f leftShoulder = shoulder(model.leftArm, true, slim).sub(pivot);
        Vector3f rightShoulder = shoulder(model.rightArm, false, slim).sub(pivot);
        Vector3f leftGrip = new Vector3f(leftContact).mul(16).sub(pivot);
        Vector3f rightGrip = new Vector3f(rightContact).mul(16).sub(pivot);

        float bestPitch = 0.0F;
        float bestYaw = 0.0F;
        float bestCost = Float.POSITIVE_INFINITY;
        // Coarse-to-fine grid search over pitch and yaw in degrees, keeping both
        // shoulders within arm reach of their grips.
        final float maximumPitch = slim ? 40.0F : 35.0F;
        final float maximumYaw = 40.0F;
        float minimumPitch = -maximumPitch;
        float maximumPitchAngle = maximumPitch;
        float minimumYaw = -maximumYaw;
        float maximumYawAngle = maximumYaw;
        // Each pass samples the current window at its step, then narrows the window to the best
        // angle plus or minus that step, kept inside the limits. Example: for a wide model the
        // first pass tries 15 pitches by 17 yaws, 255 candidates.
        for (float step : new float[]{5.0F, 1.0F, 0.2F}) {
            for (float pitch = minimumPitch; pitch <= maximumPitchAngle + 0.001F; pitch += step) {
                for (float yaw = minimumYaw; yaw <= maximumYawAngle + 0.001F; yaw += step) {
                    float pitchRad = pitch * Mth.DEG_TO_RAD;
                    float yawRad = yaw * Mth.DEG_TO_RAD;
                    float leftReach = rotatedReach(leftShoulder, leftGrip, pitchRad, yawRad);
                    float rightReach = rotatedReach(rightShoulder, rightGrip, pitchRad, yawRad);
                    // Error is zero while reach stays in the 11.04 to 12.6 pixel band, otherwise
                    // the distance outside it: reach 13.6 gives 1.0, reach 10.04 gives -1.0.
                    float leftError = leftReach - Mth.clamp(leftReach, 11.04F, 12.599999F);
                    float rightError = rightReach - Mth.clamp(rightReach, 11.04F, 12.599999F);
                    // The 1e6 factor lets any reach error outweigh the angle terms, so among poses
                    // that keep both arms in the band the smallest tilt wins, yaw costing 1.5
                    // times as much as pitch; on a tie the earlier, lower angle stays.
                    float cost = 1.0e6F * (leftError * leftError + rightError * rightError)
                            + pitchRad * pitchRad + 1.5F * yawRad * yawRad;
                    if (cost < bestCost) {
                        bestCost = cost;
                        bestPitch = pitch;
                        bestYaw = yaw;
                    }
                }
            }
            minimumPitch = Math.max(-maximumPitch, bestPitch - step);
            maximumPitchAngle = Math.min(maximumPitch, bestPitch + step);
            minimumYaw = Math.max(-maximumYaw, bestYaw - step);
            maximumYawAngle = Math.min(maximumYaw, bestYaw + step);
        }
        return new SeatFit(bestPitch * Mth.DEG_TO_RAD, bestYaw * Mth.DEG_TO_RAD);
    }

    /**
     * Distance from a shoulder, turned about the hip origin first by yaw about Y and then by pitch
     * about X, to a grip, all in pixels relative to the pivot.
     */
    private static float rotatedReach(Vector3f shoulder, Vector3f grip,
            float pitch, float yaw) {
        float cosYaw = (float) Math.cos(yaw);
        float sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);
        float afterYawX = cosYaw * shoulder.x + sinYaw * shoulder.z;
        float afterYawZ = -sinYaw * shoulder.x + cosYaw * shoulder.z;
        float rotatedY = cosPitch * shoulder.y - sinPitch * afterYawZ;
        float rotatedZ = sinPitch * shoulder.y + cosPitch * afterYawZ;
        return grip.distance(afterYawX, rotatedY, rotatedZ);
    }

    /**
     * Turns the paddle about its oarlock toward a grip point within reach of
     * the shoulder, limited in angle and scaled by weight.
     */
    private static Contact contact(Matrix4f hull, boolean raft, int paddle,
            BoatPaddleAnimation.Pose assigned, Vector3f shoulder, float weight,
            float limit, BoatPaddleAnimation.RiderMotion motion, double time) {
        // Handle offset along the paddle, in pixels; -5 equals the fixed offset paddleGrip uses.
        float handle = -5.0F;
        Vector3f target = paddleGrip(hull, raft, paddle, assigned);
        // Oarlock point in model space, from the same hull offset grip applies; rotations keep
        // distance, so every grip of this paddle lies on a sphere around it.
        Vector3f anchor = new Matrix4f(hull).translate(3 * PIXEL,
                (raft ? -4 : -5) * PIXEL, (paddle == 0 ? 9 : -9) * PIXEL)
                .transformPosition(0, 0, 0, new Vector3f());
        // Point on that sphere also 0.75 blocks, one 12 pixel rest arm, from the shoulder; null
        // when no such point exists.
        Vector3f point = sphereContact(anchor, target, shoulder, 0.75F);
        // No reachable point: keep the assigned pose, or what motion makes of it, with no turn.
        if (point == null) {
            BoatPaddleAnimation.Pose pose = motion == null
                    ? assigned : motion.paddle(paddle, assigned, assigned, time);
            return new Contact(pose, grip(hull, raft, paddle, pose, handle));
        }

        BoatPaddleAnimation.Pose candidate = poseAtPoint(hull, raft, paddle,
                assigned, handle, point);
        float dPitch = candidate.pitch() - assigned.pitch();
        float dYaw = candidate.yaw() - assigned.yaw();
        // Size of the needed turn as the Euclidean norm of the pitch and yaw changes, in radians.
        float distance = (float) Math.hypot(dPitch, dYaw);
        // Example: distance 2.4 at weight 1 gives fraction 0.5, a turn of 1.2; distance 0.6 gives
        // min(1, 2) = 1, the full turn. The 1e-6 floor avoids dividing by zero when no turn is
        // needed.
        float turnFraction = weight * Math.min(1.0F, limit / Math.max(distance, 1.0e-6F));
        BoatPaddleAnimation.Pose pose = new BoatPaddleAnimation.Pose(
                assigned.pitch() + dPitch * turnFraction,
                assigned.yaw() + dYaw * turnFraction);
        // Motion proposes its own pose; keepReach moves it only as far toward the reaching pose as
        // needed to bring the grip into arm range.
        if (motion != null) {
            BoatPaddleAnimation.Pose safe = motion.paddle(paddle, assigned, pose, time);
            pose = keepReach(hull, raft, paddle, shoulder, handle, safe, pose);
        }
        return new Contact(pose, grip(hull, raft, paddle, pose, handle));
    }

    /** Inverts the grip transform to find the paddle pose whose grip lies at a point. */
    private static BoatPaddleAnimation.Pose poseAtPoint(Matrix4f hull, boolean raft,
            int paddle, BoatPaddleAnimation.Pose assigned, float handle,
            Vector3f point) {
        // Undoes the hull, the oarlock offset and the fixed pi/16 tilt, leaving the point in
        // pixels in the paddle's pitch-yaw frame.
        Matrix4f hullInverse = new Matrix4f(hull).invert();
        Vector3f localPoint = hullInverse.transformPosition(point)
                .mul(16).sub(3, raft ? -4 : -5, paddle == 0 ? 9 : -9)
                .rotateZ(-Mth.PI * 0.0625F);
        // The grip vector (0, 1, handle) turned by pitch about X has height cos(pitch) -
        // handle*sin(pitch), its length times cos(pitch + atan(handle)); acos of height over
        // length yields that sum up to sign.
        float radius = localPoint.length();
        float armAngle = (float) Math.acos(Mth.clamp(
                localPoint.y / Math.max(radius, 1.0e-6F), -1.0F, 1.0F));
        float handleAngle = (float) Math.atan2(handle, 1.0);
        // Either sign solves it; nearest keeps the one closest to the assigned pitch.
        float pitch = nearest(assigned.pitch(), armAngle - handleAngle,
                -armAngle - handleAngle);
        // Horizontal extent of the grip vector before yaw, which yaw splits into x by sin(yaw) and
        // z by cos(yaw); dividing by it keeps atan2's signs right when it is negative, and near
        // zero yaw is undefined so the assigned yaw stays.
        float lateral = (float) Math.sin(pitch)
                + handle * (float) Math.cos(pitch);
        float yaw = Math.abs(lateral) < 1.0e-6F ? assigned.yaw()
                : nearest(assigned.yaw(), (float) Math.atan2(
                        localPoint.x / lateral, localPoint.z / lateral));
        return new BoatPaddleAnimation.Pose(pitch, yaw);
    }

    /**
     * Returns the blend nearest safe, on the line toward candidate, whose grip lies 0.69 to 0.7875
     * blocks from the shoulder; safe itself if already inside.
     */
    private static BoatPaddleAnimation.Pose keepReach(Matrix4f hull, boolean raft,
            int paddle, Vector3f shoulder, float handle,
            BoatPaddleAnimation.Pose safe, BoatPaddleAnimation.Pose candidate) {
        float min = 0.69F;
        float max = 0.78749996F;
        float distance = grip(hull, raft, paddle, safe, handle).distance(shoulder);
        if (distance >= min && distance <= max) {
            return safe;
        }
        float low = 0.0F;
        float high = 1.0F;
        // Bisection on the blend share: an in-range blend lowers high, an out-of-range one raises
        // low, and twelve halvings narrow it to 1/4096. If no tried blend is in range, high stays
        // 1 and candidate is returned.
        for (int i = 0; i < 12; i++) {
            float amount = (low + high) * 0.5F;
            BoatPaddleAnimation.Pose blend = new BoatPaddleAnimation.Pose(
                    Mth.lerp(amount, safe.pitch(), candidate.pitch()),
                    Mth.lerp(amount, safe.yaw(), candidate.yaw()));
            distance = grip(hull, raft, paddle, blend, handle).distance(shoulder);
            if (distance >= min && distance <= max) {
                high = amount;
            } else {
                low = amount;
            }
        }
        return new BoatPaddleAnimation.Pose(
                Mth.lerp(high, safe.pitch(), candidate.pitch()),
                Mth.lerp(high, safe.yaw(), candidate.yaw()));
    }

    /**
     * Intersects the sphere around the anchor through target with a reach sphere around the
     * shoulder and returns the point of their circle on the target's side. Example: radius 1,
     * reach 0.75, shoulder 1.25 away gives along = (1 - 0.5625 + 1.5625) / 2.5 = 0.8 and height
     * 0.6, a point 0.75 from the shoulder.
     */
    private static Vector3f sphereContact(Vector3f anchor, Vector3f target,
            Vector3f shoulder, float reach) {
        float radius = target.distance(anchor);
        Vector3f x = new Vector3f(shoulder).sub(anchor);
        float d = x.length();
        // Null when the shoulder sits on the anchor or the spheres do not meet, being too far
        // apart or one inside the other.
        if (d < 1.0e-6F || d > radius + reach || d < Math.abs(radius - reach)) {
            return null;
        }
        x.div(d);
        float along = (radius * radius - reach * reach + d * d) / (2 * d);
        Vector3f y = new Vector3f(target).sub(anchor);
        // Removes the target's component along the anchor-shoulder axis, leaving the direction
        // round the circle toward the target; a target on the axis gives no direction.
        y.fma(-y.dot(x), x);
        if (y.lengthSquared() < 1.0e-9F) {
            return null;
        }
        float height = (float) Math.sqrt(Math.max(0.0F, radius * radius - along * along));
        return y.normalize(height).fma(along, x).add(anchor);
    }

    /**
     * Returns the value, shifted by whole turns to within pi of base, that lies closest to base,
     * so angles stay continuous with the assigned pose. Example: base 3.0 and value -3.0 differ by
     * -6.0, which IEEEremainder maps to about 0.283, giving 3.283. With no values, base is
     * returned.
     */
    private static float nearest(float base, float... values) {
        float best = base;
        float bestDelta = Float.POSITIVE_INFINITY;
        for (float value : values) {
            float delta = (float) Math.IEEEremainder(value - base, 2.0 * Math.PI);
            if (Math.abs(delta) < bestDelta) {
                bestDelta = Math.abs(delta);
                best = base + delta;
            }
        }
        return best;
    }

    /**
     * Same transform as paddleGrip with a chosen handle offset: oarlock offset, fixed Z tilt, yaw,
     * pitch, then one pixel out and handle pixels along the paddle.
     */
    private static Vector3f grip(Matrix4f hull, boolean raft, int paddle,
            BoatPaddleAnimation.Pose pose, float handle) {
        return new Matrix4f(hull).translate(3 * PIXEL,
                        (raft ? -4 : -5) * PIXEL, (paddle == 0 ? 9 : -9) * PIXEL)
                .rotateZYX(Mth.PI * 0.0625F, pose.yaw(), pose.pitch())
                .transformPosition(0, PIXEL, handle * PIXEL, new Vector3f());
    }

    /**
     * Converts the points from blocks to pixels relative to the hip pivot before fitting.
     */
    private static float fittedTorsoPitch(PlayerModel model, Vector3f leftTip,
            Vector3f rightTip, Vector3f leftHand, Vector3f rightHand, boolean slim,
            float leftRow, float rightRow) {
        Vector3f pivot = rotation(model.body).transform(new Vector3f(0, 12 * model.body.yScale, 0))
                .add(model.body.x, model.body.y, model.body.z);
        float pitch = fitTorsoPitch(
                shoulder(model.leftArm, true, slim).sub(pivot),
                shoulder(model.rightArm, false, slim).sub(pivot),
                new Vector3f(leftTip).mul(16).sub(pivot),
                new Vector3f(rightTip).mul(16).sub(pivot),
                new Vector3f(leftHand).mul(16).sub(pivot),
                new Vector3f(rightHand).mul(16).sub(pivot),
                leftRow, rightRow);
        // Scaled by the stronger rowing weight, so the torso returns upright
        // when neither side is rowing.
        return pitch * Math.max(leftRow, rightRow);
    }

    private static void lean(PlayerModel model, float pitch) {
        Vector3f pivot = rotation(model.body).transform(new Vector3f(0, 12 * model.body.yScale, 0))
                .add(model.body.x, model.body.y, model.body.z);
        Quaternionf turn = new Quaternionf().rotationX(pitch);
        leanPart(model.body, pivot, turn, true);
        leanPart(model.head, pivot, turn, false);
        leanPart(model.leftArm, pivot, turn, true);
        leanPart(model.rightArm, pivot, turn, true);
    }

    /**
     * Minimizes torsoCost on -pi/4 to 0.61086524: 13 even samples find a coarse best, the bracket
     * narrows to one sample step either side, and 8 golden-section steps shrink it by 0.618 each.
     * Example: the step is about 0.116, so a bracket of about 0.233 ends near 0.005 wide, and its
     * midpoint is returned.
     */
    private static float fitTorsoPitch(Vector3f lShoulder, Vector3f rShoulder,
            Vector3f lTip, Vector3f rTip, Vector3f lHand, Vector3f rHand,
            float leftRow, float rightRow) {
        float lo = -MAX_TORSO_PITCH;
        float hi = 0.61086524F;
        // Upright pitch is scored first, so a sample must beat it to replace it.
        float best = Mth.clamp(0.0F, lo, hi);
        float bestValue = torsoCost(best, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                leftRow, rightRow);
        float range = hi - lo;
        int samples = 12;
        for (int i = 0; i <= samples; i++) {
            float candidate = lo + i * (range / samples);
            float value = torsoCost(candidate, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                    leftRow, rightRow);
            if (value < bestValue) {
                bestValue = value;
                best = candidate;
            }
        }
        lo = Math.max(lo, best - range / samples);
        hi = Math.min(hi, best + range / samples);
        float phi = 0.618034F;
        int iterations = 8;
        float a = hi - phi * (hi - lo);
        float b = lo + phi * (hi - lo);
        float va = torsoCost(a, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                leftRow, rightRow);
        float vb = torsoCost(b, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                leftRow, rightRow);
        for (int i = 0; i < iterations; i++) {
            // When a scores lower the minimum lies in [lo, b], so b takes a's place and only the
            // new a needs a cost; otherwise the mirror step.
            if (va < vb) {
                hi = b;
                b = a;
                vb = va;
                a = hi - phi * (hi - lo);
                va = torsoCost(a, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                        leftRow, rightRow);
            } else {
                lo = a;
                a = b;
                va = vb;
                b = lo + phi * (hi - lo);
                vb = torsoCost(b, lShoulder, rShoulder, lTip, rTip, lHand, rHand,
                        leftRow, rightRow);
            }
        }
        return (lo + hi) * 0.5F;
    }

    /**
     * Each arm's cost is weighted by its row share; the max term favors the worse-placed arm, the
     * quarter-weighted sum still rewards improving both, and the small pitch term prefers upright
     * among near-equal fits.
     */
    private static float torsoCost(float pitch, Vector3f lShoulder, Vector3f rShoulder,
            Vector3f lTip, Vector3f rTip, Vector3f lHand, Vector3f rHand,
            float leftRow, float rightRow) {
        float sin = (float) Math.sin(pitch);
        float cos = (float) Math.cos(pitch);
        float leftCost = leftRow * armReachCost(lShoulder, lTip, lHand, sin, cos);
        float rightCost = rightRow * armReachCost(rShoulder, rTip, rHand, sin, cos);
        return Math.max(leftCost, rightCost) + 0.25F * (leftCost + rightCost)
                + 0.002F * pitch * pitch;
    }

    /**
     * Reach cost from a shoulder, leaned by pitch about X, to the segment lower to upper. If even
     * the nearest segment point is past 12 pixels that distance counts; if even the farther
     * endpoint is inside 12 the farther one counts; otherwise some point lies exactly 12 away and
     * the cost is zero. Example: near 15 gives error 0.25, cost 0.0625.
     */
    private static float armReachCost(Vector3f rawShoulder, Vector3f lower, Vector3f upper,
            float sin, float cos) {
        float sx = rawShoulder.x;
        float sy = rawShoulder.y * cos - rawShoulder.z * sin;
        float sz = rawShoulder.y * sin + rawShoulder.z * cos;
        float dx = upper.x - lower.x;
        float dy = upper.y - lower.y;
        float dz = upper.z - lower.z;
        float lengthSquared = dx * dx + dy * dy + dz * dz;
        // A segment shorter than 1e-4 pixels is treated as its lower point.
        float fraction = lengthSquared < 1.0e-8F ? 0.0F : Mth.clamp(
                ((sx - lower.x) * dx + (sy - lower.y) * dy + (sz - lower.z) * dz)
                        / lengthSquared, 0.0F, 1.0F);
        float nx = lower.x + fraction * dx - sx;
        float ny = lower.y + fraction * dy - sy;
        float nz = lower.z + fraction * dz - sz;
        float near = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        float far = Math.max(lower.distance(sx, sy, sz), upper.distance(sx, sy, sz));
        float reach = near > 12.0F ? near
                : (far < 12.0F ? far : 12.0F);
        float error = reach / 12.0F - 1.0F;
        return error * error;
    }

    /**
     * Swings a part's position round the hip pivot; with rotate set it also puts turn before the
     * part's own rotation, so the part turns with the torso.
     */
    private static void leanPart(ModelPart part, Vector3f pivot, Quaternionf turn,
            boolean rotate) {
        Vector3f translated = turn.transform(
                new Vector3f(part.x, part.y, part.z).sub(pivot)).add(pivot);
        if (rotate) {
            Vector3f angles = QuaternionAngles.zyx(new Quaternionf(turn).mul(rotation(part)));
            part.xRot = angles.x;
            part.yRot = angles.y;
            part.zRot = angles.z;
        }
        part.x = translated.x;
        part.y = translated.y;
        part.z = translated.z;
    }

    /**
     * Quaternion from a part's angles in Z-Y-X order, the same order QuaternionAngles.zyx results
     * are written back in.
     */
    private static Quaternionf rotation(ModelPart part) {
        return new Quaternionf().rotationZYX(part.zRot, part.yRot, part.xRot);
    }

    /**
     * Shoulder point in pixels: palmX across and 2 pixels up (negative Y) from the arm pivot,
     * scaled by the arm's scales and carried through its rotation.
     */
    private static Vector3f shoulder(ModelPart arm, boolean left, boolean slim) {
        return rotation(arm).transform(new Vector3f(palmX(left, slim) * arm.xScale,
                        -2 * arm.yScale, 0))
                .add(arm.x, arm.y, arm.z);
    }

    /**
     * Hull matrix in blocks: boat position raised 0.375, turned by 180 minus yaw, tilted by hurt
     * about X and by the bubble wobble, mirrored in X and Y, then a quarter turn about Y.
     */
    public static Matrix4f boatTransform(Vec3 position, float yaw, float hurt, float bubble) {
        return new Matrix4f().translation((float) position.x, (float) position.y + 0.375F,
                        (float) position.z)
                .rotateY((180 - yaw) * Mth.DEG_TO_RAD)
                .rotateX(hurt * Mth.DEG_TO_RAD)
                // The bubble wobble tilts about the diagonal +X/+Z axis.
                .rotate(new Quaternionf().setAngleAxis(bubble * Mth.DEG_TO_RAD, 1, 0, 1))
                .scale(-1, -1, 1)
                .rotateY(Mth.HALF_PI);
    }

    /**
     * Grip of paddle 0 (+9 pixels in Z) or 1 (-9), with the raft's oarlock one pixel off the
     * boat's in Y; the point comes out in blocks.
     */
    public static Vector3f paddleGrip(Matrix4f boat, boolean raft, int index,
            BoatPaddleAnimation.Pose pose) {
        return new Matrix4f(boat).translate(3 * PIXEL, (raft ? -4 : -5) * PIXEL,
                        (index == 0 ? 9 : -9) * PIXEL)
                .rotateZYX(Mth.PI * 0.0625F, pose.yaw(), pose.pitch())
                .transformPosition(0, PIXEL, -5 * PIXEL, new Vector3f());
    }

    /**
     * Aims the arm's long axis, +Y in model space, at target (blocks) and stretches it within the
     * scale clamp. Example: 13.8 pixels gives 1.15, clamped to 1.05; 11.5 pixels gives about 0.958
     * and is kept.
     */
    public static void constrainArm(ModelPart arm, Vector3f target, boolean left,
            boolean slim) {
        float palmX = palmX(left, slim);
        Vector3f rawShoulder = shoulder(arm, left, slim);
        Vector3f direction = new Vector3f(target).mul(16).sub(rawShoulder);
        // Skips non-finite directions and targets within 0.01 pixels of the shoulder, where no
        // direction exists.
        if (!direction.isFinite() || direction.lengthSquared() < 1.0e-4F) {
            return;
        }
        float length = direction.length();
        float scale = Mth.clamp(length / 12.0F, MIN_ARM_SCALE, MAX_ARM_SCALE);
        Quaternionf rotation = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), direction.normalize());
        Vector3f euler = QuaternionAngles.zyx(rotation);
        // Moves the pivot so the shoulder point stays where it was under the new rotation and
        // scale; otherwise the arm would swing about its pivot and the shoulder would leave the
        // torso.
        Vector3f shoulderLocal = rotation.transform(new Vector3f(palmX, -2 * scale, 0));
        arm.x = rawShoulder.x - shoulderLocal.x;
        arm.y = rawShoulder.y - shoulderLocal.y;
        arm.z = rawShoulder.z - shoulderLocal.z;
        arm.xRot = euler.x;
        arm.yRot = euler.y;
        arm.zRot = euler.z;
        arm.yScale = scale;
    }

    /**
     * Sideways offset of the shoulder from the arm pivot in pixels: positive for the left arm,
     * halved for slim arms.
     */
    public static float palmX(boolean left, boolean slim) {
        return (left ? 1 : -1) * (slim ? 0.5F : 1.0F);
    }
}
