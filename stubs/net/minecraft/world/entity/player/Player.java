// Stand-in for Minecraft 1.21.11's Player (with what it takes from Entity and LivingEntity): the
// movement state is plain fields a host sets, as the game's physics would; on its own a client-side
// player.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player {
    public double fallDistance;
    /**
     * Setting this does nothing here; in the game it has the server send the entity's motion to
     * clients, then clears it.
     */
    public boolean hurtMarked;
    public boolean onGround;
    public boolean onClimbable;
    public boolean inWater;
    public boolean inLava;
    public boolean passenger;
    public boolean fallFlying;
    public boolean spectator;
    public Vec3 lookAngle = new Vec3(0.0D, 0.0D, 1.0D);

    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private final Abilities abilities = new Abilities();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private Vec3 deltaMovement = Vec3.ZERO;

    public Player(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Empty here even for ServerPlayer, which in the game sends the changed abilities to its
     * client.
     */
    public void onUpdateAbilities() {
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public boolean isSpectator() {
        return spectator;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean onClimbable() {
        return onClimbable;
    }

    public boolean isInWater() {
        return inWater;
    }

    public boolean isInLava() {
        return inLava;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public Vec3 getLookAngle() {
        return lookAngle;
    }
}
