/*
 * Defines the registry key for the double jump enchantment and resolves it to a holder from a
 * supplied registry access.
 */
package ru.selrorel.doublejumpenchant.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class NeoForgeEnchantments {

    public static final ResourceKey<Enchantment> DOUBLE_JUMP = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath("doublejumpenchant", "double_jump")
    );

    /**
     * Private constructor: the class only exposes static members.
     */
    private NeoForgeEnchantments() {
    }

    // Returns null when the enchantment is not present in the registry.
    public static Holder<Enchantment> resolveDoubleJump(RegistryAccess registryAccess) {
        // A missing enchantment registry throws here, while a missing entry in an existing
        // registry yields null below.
        HolderGetter<Enchantment> registry = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);
        return registry.get(DOUBLE_JUMP).orElse(null);
    }
}
