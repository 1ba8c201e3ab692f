// Stand-in for Minecraft 1.21.11's EquipmentSlot: the slot the mod reads.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    FEET
}
