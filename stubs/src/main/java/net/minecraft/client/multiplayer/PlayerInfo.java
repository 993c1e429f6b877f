package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's tab-list entry of a player: its id and game mode. */
public class PlayerInfo {
    private final UUID profileId;
    private final GameType gameMode;

    public PlayerInfo(UUID profileId, GameType gameMode) {
        this.profileId = profileId;
        this.gameMode = gameMode;
    }

    public UUID getProfileId() {
        return profileId;
    }

    public GameType getGameMode() {
        return gameMode;
    }
}
