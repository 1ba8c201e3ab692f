/*
 * Fabric entry point that wires the mod together. It loads the config before registering the loot
 * hook and the player events that read it. On every server tick it passes each online player to
 * the double-jump handler, and on disconnect it lets the handler drop that player's state.
 */
package ru.selrorel.doublejumpenchant;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;

import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.event.FabricDoubleJumpHandler;
import ru.selrorel.doublejumpenchant.event.FabricLootHandler;
import ru.selrorel.doublejumpenchant.platform.FabricPlatformBootstrap;

public final class DoubleJumpEnchantFabric implements ModInitializer {

    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitialize() {
        FabricPlatformBootstrap.bootstrap();
        FabricDoubleJumpConfig.load();
        FabricLootHandler.register();
        ServerTickEvents.END_SERVER_TICK.register(server -> server.getPlayerList().getPlayers().forEach(FabricDoubleJumpHandler::onPlayerTick));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> FabricDoubleJumpHandler.onPlayerDisconnect(handler.player));
        LOGGER.info("{} initialized", DoubleJumpEnchantCommon.MOD_NAME);
    }
}
