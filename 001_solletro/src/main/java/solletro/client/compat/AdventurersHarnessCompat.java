/*
 * Reports through reflection whether another mod's harness state puts a player in climb mode, and
 * returns false whenever that mod is absent or its API doesn't match. find resolves the classes
 * once, at class initialization, and bind turns them into an Access record of methods and fields.
 * climbMode then reads the global climbing flag for the local player, or inspects the arms of the
 * wearer entry found by entity id for other players. A failure during a query is logged only the
 * first time and yields false.
 */
package solletro.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import org.slf4j.LoggerFactory;

public final class AdventurersHarnessCompat {
    private static final Access ACCESS = find();
    /**
     * Set on the first query failure so later failures stay silent; the ACCESS record is kept and
     * retried on each call.
     */
    private static boolean warned;

    private AdventurersHarnessCompat() {
    }

    public static boolean climbMode(AbstractClientPlayer player) {
        if (player == null || ACCESS == null) {
            return false;
        }
        try {
            return ACCESS.climbMode(player == Minecraft.getInstance().player, player.getId());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            if (!warned) {
                warned = true;
                LoggerFactory.getLogger("punchy_moves").warn(
                        "Could not query Adventurer's Harness mode; retaining normal locomotion",
                        exception);
            }
            return false;
        }
    }

    private static Access find() {
        String prefix = "com.kompot.adventurersharness.";
        ClassLoader loader = AdventurersHarnessCompat.class.getClassLoader();
        // Classes are loaded without initialization; a missing class means the mod isn't installed
        // and is ignored without logging, while any other failure is logged as an unsupported API.
        try {
            return bind(Class.forName(prefix + "client.ClientState", false, loader),
                    Class.forName(prefix + "client.ClientArms", false, loader),
                    Class.forName(prefix + "client.ClientArms$Wearer", false, loader),
                    Class.forName(prefix + "client.ClientArms$Arm", false, loader));
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
            LoggerFactory.getLogger("punchy_moves").warn(
                    "Unsupported optional Adventurer's Harness API", incompatible);
            return null;
        }
    }

    /**
     * Needs a public static no-argument climbing, a static get(int) on the wearers class, and
     * public fields arms, pose and target; any missing member throws and find returns null.
     */
    static Access bind(Class<?> state, Class<?> wearers, Class<?> wearer, Class<?> arm)
            throws ReflectiveOperationException {
        return new Access(state.getMethod("climbing"),
                wearers.getMethod("get", int.class), wearer.getField("arms"),
                arm.getField("pose"), arm.getField("target"));
    }

    record Access(Method climbing, Method wearer, Field arms, Field pose, Field target) {
        /**
         * A null wearer or arms array yields false; otherwise the player climbs when any non-null
         * arm has pose 3 and a non-null target.
         */
        boolean climbMode(boolean local, int entityId) throws ReflectiveOperationException {
            if (local) {
                // Boolean.TRUE.equals treats a null or non-Boolean result as false.
                return Boolean.TRUE.equals(climbing.invoke(null));
            }
            Object current = wearer.invoke(null, entityId);
            if (current == null) {
                return false;
            }
            Object[] contacts = (Object[]) arms.get(current);
            if (contacts == null) {
                return false;
            }
            for (Object contact : contacts) {
                if (contact != null && pose.getInt(contact) == 3 && target.get(contact) != null) {
                    return true;
                }
            }
            return false;
        }
    }
}
