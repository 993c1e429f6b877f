/*
 * WEARERS is a plain mutable map; `get` returns null for unknown ids.
 */
package com.kompot.adventurersharness.client;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Adventurer's Harness's view of other players' harness arms, by entity id, which a run fills. */
public final class ClientArms {
    public static final Map<Integer, Wearer> WEARERS = new HashMap<>();

    private ClientArms() {}

    public static Wearer get(int entityId) {
        return WEARERS.get(entityId);
    }

    /** A player wearing the harness: its arms. */
    public static final class Wearer {
        public Arm[] arms;
    }

    /** One harness arm: its pose (3 grips to climb) and what it is attached to, if anything. */
    public static final class Arm {
        public int pose;
        public Object target;
    }
}
