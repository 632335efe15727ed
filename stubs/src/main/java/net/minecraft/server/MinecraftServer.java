// Stand-in for Minecraft's MinecraftServer: one flat overworld, the player list, and the server tick.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer() {
        this(new ServerLevel());
    }

    /** A server for a world that was saved before. */
    public MinecraftServer(ServerLevel overworld) {
        Bootstrap.bootStrap();
        this.overworld = overworld;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** One server tick: the levels' tick, then the end-tick event. */
    public void tickServer() {
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
