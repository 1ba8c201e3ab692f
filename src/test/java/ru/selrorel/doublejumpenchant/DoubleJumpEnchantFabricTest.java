/*
 * Tests the Fabric build through the same hooks the game uses: the loader launch, the
 * end-of-server-tick invoker, the anvil menu mixin, the loot table modify event and the disconnect
 * event. All tests share one launched game folder, one config file and one server. Because of
 * that, each test first rewrites the config or resets it to defaults, and players added to the
 * server stay in its list for later ticks. The two helpers config and defaults write or delete the
 * JSON file and then reload it, so settings() reflects the file at once.
 */
package ru.selrorel.doublejumpenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.event.FabricDoubleJumpHandler;

/**
 * The Fabric half, started as Fabric Loader starts it: the mixins applied by the java agent, the
 * main entrypoint from fabric.mod.json, and the server driving the hooks the mod registered.
 */
class DoubleJumpEnchantFabricTest {
    private static final Path GAME = Path.of("target", "fabric-game");
    /**
     * This is the file the launch writes its defaults to, and the one the config helper
     * overwrites.
     */
    private static final Path CONFIG = GAME.resolve("config").resolve("doublejumpenchant-server.json");
    /**
     * One server serves the whole class. Each player added by online() stays in its list unless a
     * test removes it, so later ticks also visit earlier players.
     */
    private static final MinecraftServer SERVER = new MinecraftServer();

    @BeforeAll
    static void start() throws Exception {
        // Deleting the file before launch makes the start write a fresh default file, which the
        // first test reads back.
        Files.deleteIfExists(CONFIG);
        FabricLoaderImpl.INSTANCE.launch(GAME);
    }

    private static void config(String json) throws Exception {
        Files.writeString(CONFIG, json);
        FabricDoubleJumpConfig.load();
    }

    private static void defaults() throws Exception {
        Files.deleteIfExists(CONFIG);
        // With no file present, the settings fall back to the built-in defaults.
        FabricDoubleJumpConfig.load();
    }

    /**
     * Gives the player level 2 boots, whose default boost is 0.47, and adds the player to the
     * server's list, where the tick hook looks for players.
     */
    private static ServerPlayer online() {
        ServerPlayer player = new ServerPlayer();
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.enchant(FabricDoubleJumpHandler.resolveDoubleJump(player), 2);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        SERVER.getPlayerList().getPlayers().add(player);
        return player;
    }

    private static void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
    }

    @Test
    void startWritesTheConfigFileAndRegistersTheServerHooks() throws Exception {
        JsonObject written = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        // The written defaults are cost 8 and three level boosts, matching DoubleJumpDefaults.
        assertEquals(8, written.get("anvilUpgradeExperienceCost").getAsInt());
        assertEquals(3, written.getAsJsonArray("levelBoosts").size());

        ServerPlayer player = online();
        tick();
        assertTrue(player.getAbilities().mayfly);
        // The disconnect hook takes back the flight the first tick granted. The player is then
        // removed so that later tests do not tick it.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, SERVER);
        SERVER.getPlayerList().getPlayers().remove(player);
        assertFalse(player.getAbilities().mayfly);
    }

    @Test
    void jsonConfigFillsMissingListsAndKeepsAMalformedFileWithTheDefaults() throws Exception {
        // This file lacks the list keys. The load writes the missing lists back, eight tables and
        // three weights, and keeps the given cost of 4.
        config("{\"allowBookUpgrades\": true, \"anvilUpgradeExperienceCost\": 4, \"treasureBooksEnabled\": true}");
        JsonObject rewritten = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        assertEquals(8, rewritten.getAsJsonArray("treasureBookLootTables").size());
        assertEquals(3, rewritten.getAsJsonArray("treasureBookLevelWeights").size());
        assertEquals(4, FabricDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        assertFalse(FabricDoubleJumpConfig.settings().shouldInjectTreasureBooks("minecraft:chests/simple_dungeon"));

        config("{\"levelBoosts\": [0.3, null]}");
        // A null entry does not fall back to the default 0.47. The test expects 0.05 for level 2.
        assertEquals(0.05, FabricDoubleJumpConfig.settings().boostForLevel(2));

        config("{\"anvilUpgradeExperienceCost\": ");
        // Malformed JSON is left on disk untouched, while the settings return to the defaults:
        // cost 8 and injection into simple_dungeon.
        assertEquals("{\"anvilUpgradeExperienceCost\": ", Files.readString(CONFIG));
        assertEquals(8, FabricDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        assertTrue(FabricDoubleJumpConfig.settings().shouldInjectTreasureBooks("minecraft:chests/simple_dungeon"));
    }

    @Test
    void serverTickGivesOneDoubleJumpPerLandingAndLeavesOwnFlightAlone() throws Exception {
        defaults();
        ServerPlayer player = online();
        // The look is straight along -z, so the whole flat half of the boost lands on z.
        player.lookAngle = new Vec3(0.0, 0.0, -1.0);
        tick();
        // The downward y of -0.4 is not subtracted from the boost. With level 2 boots, y becomes
        // 0.47 and z becomes -0.235, half of 0.47 along the look.
        player.setDeltaMovement(0.0, -0.4, 0.0);
        player.getAbilities().flying = true;
        tick();
        assertEquals(0.47, player.getDeltaMovement().y, 1.0E-9);
        assertEquals(-0.235, player.getDeltaMovement().z, 1.0E-9);
        // The new motion is also sent to the client, which is why the first packet carries exactly
        // that vector.
        assertEquals(player.getDeltaMovement(), player.connection.sent.get(0).movement);
        tick();
        // One jump per landing: the tick after the boost does not grant flight again.
        assertFalse(player.getAbilities().mayfly);

        player.inWater = true;
        // Touching water counts as landing, so the next dry tick grants flight again.
        tick();
        player.inWater = false;
        tick();
        assertTrue(player.getAbilities().mayfly);

        // A player who already had flight is left alone: flying stays on and the motion stays
        // zero.
        ServerPlayer flier = online();
        flier.getAbilities().mayfly = true;
        flier.getAbilities().flying = true;
        tick();
        assertTrue(flier.getAbilities().flying);
        assertEquals(Vec3.ZERO, flier.getDeltaMovement());
    }

    private static AnvilMenu anvil(Player player, int left, int right) {
        AnvilMenu menu = new AnvilMenu(player);
        // Each book resolves the enchantment through a fresh ServerPlayer, because resolving needs
        // a player to reach the registries.
        menu.getSlot(0).set(EnchantmentHelper.createBook(new EnchantmentInstance(FabricDoubleJumpHandler.resolveDoubleJump(new ServerPlayer()), left)));
        menu.getSlot(1).set(EnchantmentHelper.createBook(new EnchantmentInstance(FabricDoubleJumpHandler.resolveDoubleJump(new ServerPlayer()), right)));
        return menu;
    }

    @Test
    void anvilMixinPutsTheUpgradeInTheResultSlotForServerPlayersOnly() throws Exception {
        // Three configured levels make 3 the highest level, so 1 + 1 upgrades to 2 and 3 + 3 is
        // refused below.
        config("{\"levelBoosts\": [0.4, 0.5, 0.6], \"allowBookUpgrades\": true, \"anvilUpgradeExperienceCost\": 6}");
        AnvilMenu menu = anvil(new ServerPlayer(), 1, 1);
        menu.setItemName("Cloud");
        ItemStack result = menu.getSlot(2).getItem();
        assertEquals(2, result.get(DataComponents.STORED_ENCHANTMENTS).getLevel(FabricDoubleJumpHandler.resolveDoubleJump(new ServerPlayer())));
        assertEquals("Cloud", result.get(DataComponents.CUSTOM_NAME).getString());
        // The cost equals the configured anvilUpgradeExperienceCost, and only one book is consumed
        // from the second slot.
        assertEquals(6, menu.getCost());
        assertEquals(1, menu.getRepairItemCountCost());

        // The mixin acts only for server players. A client-side Player, or books of unequal or top
        // levels, leave the result slot empty.
        assertTrue(anvil(new Player(new Level(true)), 1, 1).getSlot(2).getItem().isEmpty());
        assertTrue(anvil(new ServerPlayer(), 1, 2).getSlot(2).getItem().isEmpty());
        assertTrue(anvil(new ServerPlayer(), 3, 3).getSlot(2).getItem().isEmpty());
    }

    private static List<LootPool> loot(String table) {
        LootTable.Builder builder = LootTable.lootTable();
        // This goes through the same modify invoker the game uses, with a fresh builder each time,
        // so no pools carry over between calls.
        LootTableEvents.MODIFY.invoker().modifyLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(table)), builder, LootTableSource.VANILLA, new ServerPlayer().registryAccess());
        return builder.build().getPools();
    }

    @Test
    void lootModifyAddsTheBookPoolToMatchingTablesOnly() throws Exception {
        defaults();
        List<LootPool> pools = loot("minecraft:chests/buried_treasure");
        assertEquals(1, pools.size());
        // The defaults give a chance of 0.12 and weights 6, 3 and 1. igloo_chest is not in the
        // default list, so it gets nothing.
        assertEquals(0.12F, pools.get(0).conditions().get(0).probability());
        assertEquals(List.of(6, 3, 1), pools.get(0).entries().stream().map(entry -> entry.weight()).toList());
        assertTrue(loot("minecraft:chests/igloo_chest").isEmpty());
    }
}
