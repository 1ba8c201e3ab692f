// Stand-in for NeoForge's (FML) ModContainer: records the mod's configs; FML's part of loading
// them is loadConfigs.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    /**
     * Reads each registered config from its file in the folder, then posts Loading on the mod bus,
     * or Reloading when the file changed while the server runs.
     */
    public void loadConfigs(Path folder, boolean reload) throws IOException {
        for (ModConfig config : configs) {
            config.getSpec().load(folder.resolve(config.getFileName()));
            eventBus.post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }
}
