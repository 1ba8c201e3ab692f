/*
 * Runs after vanilla computes the anvil output and, for server players only, swaps in the
 * handler's double jump upgrade when one is returned. It also takes the level cost from config and
 * makes taking the result use one item from the second slot.
 */
package ru.selrorel.doublejumpenchant.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.event.FabricDoubleJumpHandler;

@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {
    @Shadow
    private String itemName;

    @Shadow
    private int repairItemCountCost;

    // Overrides the anvil output with the double jump upgrade when the inputs qualify
    @Inject(method = "createResult", at = @At("TAIL"))
    private void doublejumpenchant$createResult(CallbackInfo ci) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        Player player = ((ItemCombinerMenuAccessor) menu).doublejumpenchant$getPlayer();
        // Client-side menu instances leave the vanilla result untouched, since the handler needs a
        // ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        ItemStack result = FabricDoubleJumpHandler.createAnvilUpgradeResult(
                serverPlayer,
                menu.getSlot(0).getItem(),
                menu.getSlot(1).getItem(),
                itemName
        );
        // An empty stack means the inputs don't qualify, so the vanilla result and cost set before
        // this tail injection stay as they are.
        if (result.isEmpty()) {
            return;
        }
        menu.getSlot(2).set(result);
        ((AnvilMenuAccessor) menu).doublejumpenchant$getCost().set(FabricDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        // Vanilla's take logic shrinks the second input by this count, so one item is used instead
        // of the whole stack.
        repairItemCountCost = 1;
        // Pushes the replaced output slot and the new cost to the client.
        menu.broadcastChanges();
    }
}
