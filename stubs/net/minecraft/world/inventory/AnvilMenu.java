// Stand-in for Minecraft 1.21.11's AnvilMenu: its own result is left empty at cost 0, the part of
// the game's anvil that the mod's mixin builds on.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends ItemCombinerMenu {
    private String itemName;
    private int repairItemCountCost;
    private final DataSlot cost = new DataSlot();

    public AnvilMenu(Player player) {
        super(player);
    }

    @Override
    public void createResult() {
        cost.set(0);
        repairItemCountCost = 0;
        getSlot(2).set(ItemStack.EMPTY);
    }

    /**
     * Always true here; the game's anvil returns false for a name it rejects or one left
     * unchanged.
     */
    public boolean setItemName(String name) {
        this.itemName = name;
        createResult();
        return true;
    }

    public int getCost() {
        return cost.get();
    }

    /** How many items taking the result uses up from the second slot. */
    public int getRepairItemCountCost() {
        return repairItemCountCost;
    }
}
