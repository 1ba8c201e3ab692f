// Stand-in for Minecraft 1.21.11's ClientboundSetEntityMotionPacket: the motion it carries.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket {
    public final Vec3 movement;

    public ClientboundSetEntityMotionPacket(Player entity) {
        this.movement = entity.getDeltaMovement();
    }
}
