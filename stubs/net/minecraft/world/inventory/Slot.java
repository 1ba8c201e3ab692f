// Stand-in for Minecraft 1.21.11's Slot: a menu slot that tells its menu when it changes.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Runnable onChanged;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public ItemStack getItem() {
        return item;
    }

    public void set(ItemStack stack) {
        this.item = stack;
        onChanged.run();
    }
}
