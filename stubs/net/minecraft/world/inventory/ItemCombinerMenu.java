// Stand-in for Minecraft 1.21.11's ItemCombinerMenu: two input slots and a result slot (0 to 2);
// a change to an input makes the result anew, as the game does.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.entity.player.Player;

public abstract class ItemCombinerMenu {
    protected final Player player;
    private final List<Slot> slots = List.of(new Slot(this::createResult), new Slot(this::createResult), new Slot(() -> { }));

    protected ItemCombinerMenu(Player player) {
        this.player = player;
    }

    public abstract void createResult();

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void broadcastChanges() {
    }
}
