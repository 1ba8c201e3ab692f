// Stand-in for NeoForge's LootTableLoadEvent: a loot table as it loads, open to new pools.
package net.neoforged.neoforge.event;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.Event;

/**
 * Cannot be cancelled or have its table replaced, unlike NeoForge's, which allows both.
 */
public class LootTableLoadEvent extends Event {
    private final RegistryAccess registries;
    private final Identifier name;
    private final LootTable table;

    public LootTableLoadEvent(RegistryAccess registries, Identifier name, LootTable table) {
        this.registries = registries;
        this.name = name;
        this.table = table;
    }

    public RegistryAccess getRegistries() {
        return registries;
    }

    public Identifier getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }
}
