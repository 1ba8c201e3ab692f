// Stand-in for Minecraft 1.21.11's ServerPlayer: a player on the server side with its connection.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Without an onUpdateAbilities override, ability changes reach no client; the game's ServerPlayer
 * sends them.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

    public ServerPlayer() {
        super(new Level(false));
    }
}
