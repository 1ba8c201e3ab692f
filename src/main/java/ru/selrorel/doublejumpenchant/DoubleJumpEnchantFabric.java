package ru.selrorel.doublejumpenchant;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.event.FabricLootHandler;
import ru.selrorel.doublejumpenchant.platform.FabricPlatformBootstrap;

public final class DoubleJumpEnchantFabric implements ModInitializer {

    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        // Platform bootstrap runs before the config loads, and loot hooks are registered only
        // after settings exist.
        FabricPlatformBootstrap.bootstrap();
        FabricDoubleJumpConfig.load();
        FabricLootHandler.register();
        LOGGER.info("{} initialized", DoubleJumpEnchantCommon.MOD_NAME);
    }
}
