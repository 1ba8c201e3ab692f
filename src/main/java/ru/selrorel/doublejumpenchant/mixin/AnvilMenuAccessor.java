/*
 * Exposes the anvil menu's private level-cost data slot so mixin code can set the cost shown and
 * charged.
 */
package ru.selrorel.doublejumpenchant.mixin;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AnvilMenu.class)
public interface AnvilMenuAccessor {
    @Accessor("cost")
    DataSlot doublejumpenchant$getCost();
}
