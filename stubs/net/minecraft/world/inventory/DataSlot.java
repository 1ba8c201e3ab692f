// Stand-in for Minecraft 1.21.11's DataSlot: one int synced with the client.
package net.minecraft.world.inventory;

public class DataSlot {
    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
