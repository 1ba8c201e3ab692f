// Stand-in for Minecraft 1.21.11's ServerGamePacketListenerImpl: records the packets sent to the
// client.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<ClientboundSetEntityMotionPacket> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(ClientboundSetEntityMotionPacket packet) {
        // Only stored here; the game sends it to the client.
        sent.add(packet);
    }
}
