/*
 * Sets up the mod when NeoForge constructs it: it registers a server config, hooks that config's
 * load and reload events so the cached settings are rebuilt, and puts the gameplay handler on the
 * game event bus.
 */
package ru.selrorel.doublejumpenchant;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import ru.selrorel.doublejumpenchant.config.NeoForgeDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.event.NeoForgeDoubleJumpHandler;

/**
 * NeoForge entry point for the Double Jump enchantment mod.
 */
@Mod("doublejumpenchant")
public final class DoubleJumpEnchant {
    public static final Logger LOGGER = LogUtils.getLogger();

    public DoubleJumpEnchant(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, NeoForgeDoubleJumpConfig.SPEC);
        modEventBus.addListener(NeoForgeDoubleJumpConfig::onLoad);
        modEventBus.addListener(NeoForgeDoubleJumpConfig::onReload);
        // One handler instance is registered, so its per-player state map is shared by every event
        // it subscribes to.
        NeoForge.EVENT_BUS.register(new NeoForgeDoubleJumpHandler());
        LOGGER.info("{} initialized", DoubleJumpEnchantCommon.MOD_NAME);
    }
}
