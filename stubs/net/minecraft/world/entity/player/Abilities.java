// Stand-in for Minecraft 1.21.11's Abilities: the flags the mod reads and sets.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
