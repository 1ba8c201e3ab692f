/*
 * Exposes the player field kept by the shared item-combining menu base, so the anvil mixin can
 * tell server players apart.
 */
package ru.selrorel.doublejumpenchant.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
    @Accessor("player")
    Player doublejumpenchant$getPlayer();
}
