/*
 * One static flag, set and read directly.
 */
package com.kompot.adventurersharness.client;

/** Stand-in for Adventurer's Harness's client state: whether the local player climbs on the harness, which a run sets. */
public final class ClientState {
    private static boolean climbing;

    private ClientState() {}

    public static boolean climbing() {
        return climbing;
    }

    public static void setClimbing(boolean climbing) {
        ClientState.climbing = climbing;
    }
}
