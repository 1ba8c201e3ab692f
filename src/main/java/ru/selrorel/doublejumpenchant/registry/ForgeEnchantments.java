/*
 * Registers the double jump enchantment through Forge's deferred registry, which builds it only
 * once the enchantment registry event fires on the bus passed to register.
 */
package ru.selrorel.doublejumpenchant.registry;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import ru.selrorel.doublejumpenchant.enchantment.DoubleJumpEnchantment;

public final class ForgeEnchantments {
    private static final DeferredRegister<Enchantment> ENCHANTMENTS =
            DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "doublejumpenchant");

    /**
     * Forge calls the constructor reference later, so DOUBLE_JUMP.get() fails until that
     * registration has run.
     */
    public static final RegistryObject<Enchantment> DOUBLE_JUMP =
            ENCHANTMENTS.register("double_jump", DoubleJumpEnchantment::new);

    private ForgeEnchantments() {
    }

    /**
     * Call this with the mod event bus during mod construction, or the entry never reaches the
     * registry.
     */
    public static void register(IEventBus eventBus) {
        ENCHANTMENTS.register(eventBus);
    }
}
