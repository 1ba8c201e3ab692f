/*
 * Tests the NeoForge build by constructing the mod on a real mod bus and posting game events to
 * NeoForge.EVENT_BUS. A shared temporary folder holds the server toml, which loadConfig rewrites
 * before each test's config is loaded, so the tests do not depend on each other's settings.
 * Players are made airborne with optional enchanted boots, and a double jump is simulated as one
 * tick, then a motion set and flying turned on, then a second tick. The later tests cover config
 * validation, boost math, exclusions, anvil upgrades, loot pools, logout and clone handling, and
 * the enchantment's data file.
 */
package ru.selrorel.doublejumpenchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.selrorel.doublejumpenchant.config.NeoForgeDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.registry.NeoForgeEnchantments;

/**
 * The NeoForge half, started as FML starts it: the constructor on a real mod bus, the handler on
 * the real game bus.
 */
class DoubleJumpEnchantTest {
    @TempDir
    static Path serverConfig;

    private static IEventBus modBus;
    private static ModContainer container;

    @BeforeAll
    static void start() {
        modBus = BusBuilder.builder().build();
        container = new ModContainer(DoubleJumpEnchantCommon.MOD_ID, modBus);
        // The constructor registers the mod's config and handlers on the given mod bus. This is
        // why container.loadConfigs below reaches the mod's settings.
        new DoubleJumpEnchant(modBus, container);
    }

    private static void loadConfig(String toml, boolean reload) throws Exception {
        Files.writeString(serverConfig.resolve("doublejumpenchant-server.toml"), toml);
        // reload chooses between the load and reload paths, which the config test drives in turn.
        container.loadConfigs(serverConfig, reload);
    }

    private static ServerPlayer airborne(int bootsLevel) {
        ServerPlayer player = new ServerPlayer();
        // Level 0 or below leaves the feet slot empty, for the bare-boots case.
        if (bootsLevel > 0) {
            ItemStack boots = new ItemStack(Items.IRON_BOOTS);
            boots.enchant(doubleJump(player), bootsLevel);
            player.setItemSlot(EquipmentSlot.FEET, boots);
        }
        return player;
    }

    /**
     * Shares the name with the jump helper below. This overload only looks up the enchantment
     * through the player's registry access.
     */
    private static Holder<Enchantment> doubleJump(ServerPlayer player) {
        return NeoForgeEnchantments.resolveDoubleJump(player.registryAccess());
    }

    private static void tick(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    /** Ticks in the air, then again after the client's second jump press turned flying on. */
    private static void doubleJump(ServerPlayer player, Vec3 motion) {
        tick(player);
        // The motion is set after the first tick, so the boost is applied to exactly this vector.
        player.setDeltaMovement(motion);
        player.getAbilities().flying = true;
        tick(player);
    }

    private static void assertMotion(double x, double y, double z, Vec3 motion) {
        // The tolerance absorbs the floating-point error of the boost and look-direction
        // arithmetic.
        assertEquals(x, motion.x, 1.0E-9);
        assertEquals(y, motion.y, 1.0E-9);
        assertEquals(z, motion.z, 1.0E-9);
    }

    @Test
    void startAppliesTheServerConfigAndSubscribesTheHandler() throws Exception {
        // A single boost of 0.6 for level 1. With zero motion and the player's starting look, the
        // test expects y 0.6 and half of it, 0.3, on z.
        loadConfig("levelBoosts = [0.6]\n", false);
        ServerPlayer player = airborne(1);
        doubleJump(player, Vec3.ZERO);
        assertMotion(0.0, 0.6, 0.3, player.getDeltaMovement());
    }

    @Test
    void configAppliesOnLoadAndReloadIgnoresOtherConfigsAndFallsBackOnInvalidValues() throws Exception {
        loadConfig("anvilUpgradeExperienceCost = 3\ntreasureBookChance = 0.5\n", false);
        assertEquals(3, NeoForgeDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        // A reload with only the cost key resets the missing chance from 0.5 back to the default
        // 0.12.
        loadConfig("anvilUpgradeExperienceCost = 5\n", true);
        assertEquals(5, NeoForgeDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        assertEquals(0.12, NeoForgeDoubleJumpConfig.settings().treasureBookChance());

        ModConfigSpec otherSpec = new ModConfigSpec.Builder().configure(builder -> builder.define("other", true)).getRight();
        Files.writeString(serverConfig.resolve("doublejumpenchant-server.toml"), "anvilUpgradeExperienceCost = 9\n");
        NeoForgeDoubleJumpConfig.SPEC.load(serverConfig.resolve("doublejumpenchant-server.toml"));
        // The config events carry a different spec, so the handler ignores them. The 9 just loaded
        // into SPEC never reaches the settings, which keep 5.
        modBus.post(new ModConfigEvent.Loading(new ModConfig(ModConfig.Type.SERVER, otherSpec, container)));
        modBus.post(new ModConfigEvent.Reloading(new ModConfig(ModConfig.Type.SERVER, otherSpec, container)));
        assertEquals(5, NeoForgeDoubleJumpConfig.settings().anvilUpgradeExperienceCost());

        // Each value here is out of range or of the wrong type: a negative cost, a chance above 1,
        // a zero boost, a blank table id and a string for a boolean.
        loadConfig("anvilUpgradeExperienceCost = -1\ntreasureBookChance = 2.0\nlevelBoosts = [0.5, 0.0]\n"
                + "treasureBookLootTables = [\"minecraft:chests/igloo_chest\", \" \"]\nallowBookUpgrades = \"no\"\n", false);
        assertEquals(8, NeoForgeDoubleJumpConfig.settings().anvilUpgradeExperienceCost());
        assertEquals(0.12, NeoForgeDoubleJumpConfig.settings().treasureBookChance());
        // The invalid boost list is dropped for the default three, and so is the table list, so 3
        // levels and 8 tables remain.
        assertEquals(3, NeoForgeDoubleJumpConfig.settings().highestConfiguredLevel());
        assertEquals(8, NeoForgeDoubleJumpConfig.settings().treasureBookLootTables().size());
        assertTrue(NeoForgeDoubleJumpConfig.settings().allowBookUpgrades());
    }

    @Test
    void doubleJumpBoostsUpAndAlongTheLookOncePerLanding() throws Exception {
        loadConfig("", false);
        ServerPlayer player = airborne(1);
        // The flat part (3, 4) normalizes to (0.6, 0.8). The level 1 boost is 0.38 and its half is
        // 0.19, so x gains 0.114 and z gains 0.152.
        player.lookAngle = new Vec3(3.0, 0.5, 4.0);
        tick(player);
        assertTrue(player.getAbilities().mayfly);
        player.fallDistance = 4.0;
        doubleJump(player, new Vec3(0.1, -0.3, 0.0));
        // Downward y of -0.3 is replaced by 0.38, not added to it, while the existing x of 0.1 is
        // kept and added to.
        assertMotion(0.1 + 0.19 * 0.6, 0.38, 0.19 * 0.8, player.getDeltaMovement());
        // The jump clears the fall distance, so landing afterwards counts no damage from the
        // earlier fall.
        assertEquals(0.0, player.fallDistance);
        // hurtMarked and the packet both push the new motion to the client.
        assertTrue(player.hurtMarked);
        assertEquals(player.getDeltaMovement(), player.connection.sent.get(0).movement);
        assertFalse(player.getAbilities().mayfly);
        assertFalse(player.getAbilities().flying);

        // Without landing in between, a further tick does not restore flight.
        tick(player);
        assertFalse(player.getAbilities().mayfly);

        // Standing on the ground for one tick rearms the jump.
        player.onGround = true;
        tick(player);
        player.onGround = false;
        player.lookAngle = new Vec3(0.0, 1.0, 0.0);
        doubleJump(player, new Vec3(0.0, 0.1, -0.2));
        // With the look straight up, the test expects y as 0.1 + 0.38 = 0.48 and z as -0.2 - 0.19
        // = -0.39.
        assertMotion(0.0, 0.48, -0.39, player.getDeltaMovement());

        ServerPlayer aboveConfigured = airborne(7);
        doubleJump(aboveConfigured, Vec3.ZERO);
        // Level 7 is past the three default boosts, so it takes the last one, 0.54.
        assertEquals(0.54, aboveConfigured.getDeltaMovement().y, 1.0E-9);
    }

    @Test
    void doubleJumpLeavesCreativeSpectatorsRidersOwnFlightAndBareBootsAlone() throws Exception {
        loadConfig("", false);
        ServerPlayer creative = airborne(1);
        creative.getAbilities().instabuild = true;
        ServerPlayer spectator = airborne(1);
        spectator.spectator = true;
        ServerPlayer rider = airborne(1);
        rider.passenger = true;
        ServerPlayer bare = airborne(0);
        // Creative, spectator, riding and unenchanted players never get flight from the mod, and
        // their motion stays zero after a simulated jump.
        for (ServerPlayer player : List.of(creative, spectator, rider, bare)) {
            doubleJump(player, Vec3.ZERO);
            assertFalse(player.getAbilities().mayfly);
            assertMotion(0.0, 0.0, 0.0, player.getDeltaMovement());
        }

        // A player with flight of their own keeps both flags, and the mod does not boost them.
        ServerPlayer flier = airborne(1);
        flier.getAbilities().mayfly = true;
        doubleJump(flier, Vec3.ZERO);
        assertTrue(flier.getAbilities().mayfly);
        assertTrue(flier.getAbilities().flying);
        assertMotion(0.0, 0.0, 0.0, flier.getDeltaMovement());

        ServerPlayer granted = airborne(1);
        tick(granted);
        // The mod leaves flight alone once the player turns creative, since creative play grants
        // flight anyway.
        granted.getAbilities().instabuild = true;
        tick(granted);
        assertTrue(granted.getAbilities().mayfly);
        ServerPlayer watcher = airborne(1);
        tick(watcher);
        watcher.spectator = true;
        watcher.getAbilities().flying = true;
        // The spectator case also keeps flying on, so watching players are not grounded.
        tick(watcher);
        assertTrue(watcher.getAbilities().mayfly);
        assertTrue(watcher.getAbilities().flying);
        ServerPlayer mounted = airborne(1);
        tick(mounted);
        mounted.passenger = true;
        // Mounting while armed takes the granted flight back.
        tick(mounted);
        assertFalse(mounted.getAbilities().mayfly);
    }

    private static AnvilUpdateEvent anvil(ItemStack left, ItemStack right, String name) {
        // A fresh ServerPlayer per event keeps the anvil cases independent.
        return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, name, new ServerPlayer()));
    }

    private static ItemStack book(int level) {
        return EnchantmentHelper.createBook(new EnchantmentInstance(doubleJump(new ServerPlayer()), level));
    }

    @Test
    void anvilUpgradesTwoEqualBooksToTheNextLevel() throws Exception {
        // A cost of 6 lets the test tell the configured value apart from the default 8.
        loadConfig("anvilUpgradeExperienceCost = 6\n", false);
        AnvilUpdateEvent event = anvil(book(2), book(2), "Cloud");
        assertEquals(3, event.getOutput().get(DataComponents.STORED_ENCHANTMENTS).getLevel(doubleJump(new ServerPlayer())));
        assertEquals("Cloud", event.getOutput().get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(6, event.getCost());
        // The material cost of 1 means only one book is consumed from the right slot.
        assertEquals(1, event.getMaterialCost());

        // A null name leaves the output unnamed.
        assertNull(anvil(book(1), book(1), null).getOutput().get(DataComponents.CUSTOM_NAME));
        ItemStack named = book(1);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Old"));
        // A blank name removes the left book's existing name instead of keeping "Old".
        assertNull(anvil(named, book(1), " ").getOutput().get(DataComponents.CUSTOM_NAME));
    }

    @Test
    void anvilGivesNoOutputForOtherInputsOrWhenUpgradesAreOff() throws Exception {
        loadConfig("", false);
        // A second enchantment built only from its key, with no value, is enough to make a mixed
        // book.
        Holder<Enchantment> other = new Holder.Reference<>(
                ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse("minecraft:feather_falling")), null);
        ItemStack mixed = new ItemStack(Items.ENCHANTED_BOOK);
        mixed.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(Map.of(doubleJump(new ServerPlayer()), 1, other, 1)));
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.enchant(doubleJump(new ServerPlayer()), 1);
        // Unequal levels, a book with a second enchantment, boots as the left input, and books at
        // the highest level, 3, all give no output.
        assertTrue(anvil(book(1), book(2), null).getOutput().isEmpty());
        assertTrue(anvil(mixed, book(1), null).getOutput().isEmpty());
        assertTrue(anvil(boots, book(1), null).getOutput().isEmpty());
        assertTrue(anvil(book(3), book(3), null).getOutput().isEmpty());

        loadConfig("allowBookUpgrades = false\n", false);
        // With upgrades switched off, even two equal level 1 books give no output.
        assertTrue(anvil(book(1), book(1), null).getOutput().isEmpty());
    }

    private static List<LootPool> loot(String table) {
        LootTable lootTable = new LootTable();
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(new ServerPlayer().registryAccess(), Identifier.parse(table), lootTable));
        return lootTable.getPools();
    }

    @Test
    void treasureBooksAddOneWeightedPoolToMatchingTables() throws Exception {
        // A zero weight drops that level's entry, so the pool holds levels 1 and 3 with weights 6
        // and 1.
        loadConfig("treasureBookChance = 0.25\ntreasureBookMinRolls = 1\ntreasureBookMaxRolls = 2\ntreasureBookLevelWeights = [6, 0, 1]\n", false);
        List<LootPool> pools = loot("minecraft:chests/ancient_city");
        assertEquals(1, pools.size());
        LootPool pool = pools.get(0);
        assertEquals("doublejumpenchant_treasure_books", pool.name());
        assertEquals(1.0F, pool.rolls().min());
        assertEquals(2.0F, pool.rolls().max());
        assertEquals(0.25F, pool.conditions().get(0).probability());
        assertEquals(List.of(6, 1), pool.entries().stream().map(entry -> entry.weight()).toList());
        // Entry 1 is the level 3 book, because the level 2 entry with weight 0 was left out.
        assertEquals(3.0F, pool.entries().get(1).functions().get(0).enchantments().get(doubleJump(new ServerPlayer())).value());
        assertTrue(pool.entries().stream().allMatch(entry -> entry.item() == Items.ENCHANTED_BOOK));

        // Tables outside the default list get no pool, and a full set of zero weights or a
        // disabled flag stops the pool even for listed tables.
        assertTrue(loot("minecraft:chests/village/village_weaponsmith").isEmpty());
        loadConfig("treasureBookLevelWeights = [0, 0, 0]\n", false);
        assertTrue(loot("minecraft:chests/ancient_city").isEmpty());
        loadConfig("treasureBooksEnabled = false\n", false);
        assertTrue(loot("minecraft:chests/ancient_city").isEmpty());
    }

    @Test
    void logoutTakesBackGrantedFlightAndCloneDropsTheJumpState() throws Exception {
        loadConfig("", false);
        ServerPlayer player = airborne(1);
        tick(player);
        // Logging out takes back flight granted in the air, so it is not saved with the player.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertFalse(player.getAbilities().mayfly);

        ServerPlayer jumped = airborne(1);
        doubleJump(jumped, Vec3.ZERO);
        tick(jumped);
        assertFalse(jumped.getAbilities().mayfly);
        // After Clone, the used-jump state is gone, so the next tick grants flight again even
        // though the player has not landed.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(new ServerPlayer(), jumped));
        tick(jumped);
        assertTrue(jumped.getAbilities().mayfly);
    }

    @Test
    void enchantmentComesFromItsDataFileWithItsName() throws Exception {
        Enchantment enchantment = doubleJump(new ServerPlayer()).value();
        // The level cap, costs, weight and slot are read from the enchantment's data file, not
        // from Java code.
        assertEquals(10, enchantment.getMaxLevel());
        assertEquals(10, enchantment.getMinCost(1));
        assertEquals(34, enchantment.getMinCost(3));
        assertEquals(49, enchantment.getMaxCost(3));
        assertEquals(5, enchantment.definition().get("weight").getAsInt());
        assertEquals("feet", enchantment.definition().getAsJsonArray("slots").get(0).getAsString());
        // The description's translation key must resolve in the English lang file to the display
        // name.
        String key = enchantment.definition().getAsJsonObject("description").get("translate").getAsString();
        try (var lang = new InputStreamReader(getClass().getResourceAsStream("/assets/doublejumpenchant/lang/en_us.json"), StandardCharsets.UTF_8)) {
            assertEquals("Double Jump", JsonParser.parseReader(lang).getAsJsonObject().get(key).getAsString());
        }
    }
}
