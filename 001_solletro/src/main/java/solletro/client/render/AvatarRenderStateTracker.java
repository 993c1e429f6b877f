/*
 * Keeps one PlayerPoseState per player for each kind of render, world or inventory doll, and
 * decides when each state is read again from the player. A frame starts with beginFrame, which
 * clears the record of reads. After that, stateFor reads a state the first time a model asks for
 * it in that frame, and again whenever a different model asks. The flag set through guiDoll picks
 * which map stateFor uses, so the screen hook must set it before the doll is drawn and clear it
 * afterwards. Both maps are weak on the player, so a state goes once its player is collected.
 */
package solletro.client.render;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;

import solletro.client.PlayerPoseState;

/**
 * The render state of each player being drawn: one for the player in the world, shared by its
 * body model, layers and held items, and another for its doll in an inventory screen.
 */
public final class AvatarRenderStateTracker {
    private static final Map<AbstractClientPlayer, PlayerPoseState> WORLD = new WeakHashMap<>();
    private static final Map<AbstractClientPlayer, PlayerPoseState> DOLLS = new WeakHashMap<>();
    /** The model each state was read for in this frame. */
    private static final Map<PlayerPoseState, PlayerModel<?>> READ = new IdentityHashMap<>();
    /**
     * Shared by every call until the hook sets it back; while true, stateFor hands out doll states
     * instead of world states.
     */
    private static boolean guiDoll;

    private AvatarRenderStateTracker() {}

    /** The player's state for the render under way: read at the partial tick once a frame, and again for another model. */
    public static PlayerPoseState stateFor(AbstractClientPlayer player, PlayerModel<?> model, float partialTick) {
        PlayerPoseState state = (guiDoll ? DOLLS : WORLD).computeIfAbsent(player, ignored -> new PlayerPoseState());
        // put returns the model this state was last read for in this frame. Only when that differs
        // (null after beginFrame, or another model) is the state extracted again, so the body, its
        // layers and its items share one read.
        if (READ.put(state, model) != model) state.extract(player, model, partialTick);
        return state;
    }

    /** A new frame: each state is read again when next asked for. */
    public static void beginFrame() {
        // Without this, a state read for the same model in the last frame would keep that frame's
        // pose.
        READ.clear();
    }

    public static boolean isGuiDoll(PlayerPoseState state) {
        // Scans every doll state, one for each player drawn as a doll.
        return DOLLS.containsValue(state);
    }

    /** Whether an inventory screen is drawing its player doll now. */
    public static boolean inGuiDoll() {
        return guiDoll;
    }

    /** Brackets the inventory screen's doll render; the hook on it calls this. */
    public static void guiDoll(boolean drawing) {
        guiDoll = drawing;
    }

    /** The player the state was read from; null when it is no tracked state. */
    public static AbstractClientPlayer get(PlayerPoseState state) {
        // World states are searched before doll states, by identity, so only a state this class
        // handed out can match.
        for (Map<AbstractClientPlayer, PlayerPoseState> states : List.of(WORLD, DOLLS)) {
            for (Map.Entry<AbstractClientPlayer, PlayerPoseState> entry : states.entrySet()) {
                if (entry.getValue() == state) return entry.getKey();
            }
        }
        return null;
    }
}
