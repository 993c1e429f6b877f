package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for Minecraft's client connection: the players the server has listed, by id. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    /** What the server's player-list update does: lists a player. */
    public void addPlayer(PlayerInfo info) {
        playerInfoMap.put(info.getProfileId(), info);
    }
}
