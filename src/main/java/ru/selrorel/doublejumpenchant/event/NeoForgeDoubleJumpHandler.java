/*
 * Runs the enchantment's gameplay on the server. A per-tick check of each player's boots turns a
 * mid-air flight toggle into a jump boost, an anvil hook merges two equal books into the next
 * level, and a loot hook adds a book pool to selected loot tables. The tick path keeps a JumpState
 * per player UUID: once the player is airborne they are given mayfly, the first tick they start
 * flying is used up as the jump, and landing, climbing, swimming, riding or elytra gliding rearms
 * it. Clone and logout events drop stale state, and every handler reads the current config
 * snapshot.
 */
package ru.selrorel.doublejumpenchant.event;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetEnchantmentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import ru.selrorel.doublejumpenchant.config.DoubleJumpSettings;
import ru.selrorel.doublejumpenchant.config.NeoForgeDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.registry.NeoForgeEnchantments;

public final class NeoForgeDoubleJumpHandler {
    /**
     * An entry lives only while a player wears the enchantment and is not bypassed; it is removed
     * on bypass, on losing the enchantment, on clone and on logout.
     */
    private final Map<UUID, JumpState> states = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players are handled, since the ability changes and motion packets below are
        // sent from the server.
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A null holder skips the whole tick, including any cleanup.
        Holder<Enchantment> doubleJump = NeoForgeEnchantments.resolveDoubleJump(player.registryAccess());
        if (doubleJump == null) {
            return;
        }

        JumpState state = states.computeIfAbsent(player.getUUID(), ignored -> new JumpState());
        // Spectators, creative players, riders and players who already have their own flight are
        // left alone. A rider loses any flight this handler granted; creative and spectator keep
        // the flight their game mode gives.
        if (shouldBypassFeature(player, state)) {
            // Clearing the flag makes the revoke inside clearState return early, which is how
            // mode-given mayfly is left in place.
            if (player.isSpectator() || player.getAbilities().instabuild) {
                state.temporaryFlightGranted = false;
            }
            clearState(player, state);
            states.remove(player.getUUID());
            return;
        }

        DoubleJumpSettings settings = NeoForgeDoubleJumpConfig.settings();
        // Boot levels above the configured maximum are capped: with highestConfiguredLevel at 3,
        // level 5 boots act as level 3. Missing boots or no enchantment give 0.
        int enchantLevel = Math.min(
                EnchantmentHelper.getItemEnchantmentLevel(doubleJump, player.getItemBySlot(EquipmentSlot.FEET)),
                settings.highestConfiguredLevel()
        );
        if (enchantLevel <= 0) {
            clearState(player, state);
            states.remove(player.getUUID());
            return;
        }

        // Every tick on a reset surface rearms the jump and takes away granted flight, so mayfly
        // is held only while airborne.
        if (shouldResetJump(player)) {
            state.consumed = false;
            revokeTemporaryFlight(player, state);
            return;
        }

        // The first airborne tick after a reset grants mayfly so the client can switch flight on
        // mid-air; once the jump is consumed, mayfly is not granted again until the next reset.
        if (!state.consumed && !state.temporaryFlightGranted) {
            grantTemporaryFlight(player, state);
        }

        // The player turning flight on is the jump input: the boost fires once, and flying and
        // mayfly are removed in the same tick.
        if (!state.consumed && state.temporaryFlightGranted && player.getAbilities().flying) {
            state.consumed = true;
            triggerDoubleJump(player, settings.boostForLevel(enchantLevel));
            revokeTemporaryFlight(player, state);
        }
    }

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        Holder<Enchantment> doubleJump = NeoForgeEnchantments.resolveDoubleJump(event.getPlayer().registryAccess());
        if (doubleJump == null) {
            return;
        }

        DoubleJumpSettings settings = NeoForgeDoubleJumpConfig.settings();
        if (!settings.allowBookUpgrades()) {
            return;
        }

        int leftLevel = getSingleDoubleJumpBookLevel(event.getLeft(), doubleJump);
        int rightLevel = getSingleDoubleJumpBookLevel(event.getRight(), doubleJump);

        if (leftLevel <= 0 || leftLevel != rightLevel) {
            return;
        }

        // Example: two level 2 books give a level 3 book only if level 3 is configured; two books
        // at the top level give no output here.
        int nextLevel = leftLevel + 1;
        if (!settings.hasLevel(nextLevel)) {
            return;
        }

        // A fresh book is built, so nothing from the inputs carries over except the rename applied
        // next.
        ItemStack result = EnchantmentHelper.createBook(new EnchantmentInstance(doubleJump, nextLevel));
        applyRename(result, event.getName());
        event.setOutput(result);
        setAnvilCost(event, settings.anvilUpgradeExperienceCost());
        // A material cost of 1 uses up one book from the right slot.
        event.setMaterialCost(1);
    }

    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        DoubleJumpSettings settings = NeoForgeDoubleJumpConfig.settings();
        if (!settings.shouldInjectTreasureBooks(event.getName().toString())) {
            return;
        }

        // The enchantment is looked up in the registries that come with the event; if it is
        // absent, the table is left unchanged.
        Holder<Enchantment> doubleJump = event.getRegistries()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(NeoForgeEnchantments.DOUBLE_JUMP)
                .orElse(null);
        if (doubleJump == null) {
            return;
        }

        // One extra pool per accepted table: its roll count is uniform between the configured
        // minimum and maximum, and one chance check gates the whole pool, so at 0.12 about 12
        // percent of generated loot gets these rolls.
        LootPool.Builder pool = LootPool.lootPool()
                .name("doublejumpenchant_treasure_books")
                .setRolls(UniformGenerator.between(settings.treasureBookMinRolls(), settings.treasureBookMaxRolls()))
                .when(LootItemRandomChanceCondition.randomChance((float) settings.treasureBookChance()));

        boolean hasEntries = false;
        // Weights pick the level: if they come out as 6, 3 and 1, a book is level 1 six times in
        // ten and level 3 once in ten.
        for (int level = 1; level <= settings.highestConfiguredLevel(); level++) {
            int weight = settings.treasureBookWeightForLevel(level);
            if (weight <= 0) {
                continue;
            }

            pool.add(LootItem.lootTableItem(Items.ENCHANTED_BOOK)
                    .setWeight(weight)
                    .apply(new SetEnchantmentsFunction.Builder()
                            .withEnchantment(doubleJump, ConstantValue.exactly(level))));
            hasEntries = true;
        }

        // When every level weighs 0 the pool has no entries, so it is not added.
        if (hasEntries) {
            event.getTable().addPool(pool.build());
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Respawning or returning from the End builds a new player object, and dropping the state
        // makes the next tick start fresh.
        states.remove(event.getOriginal().getUUID());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Revoke before forgetting so the player who left does not keep the granted mayfly.
            JumpState state = states.remove(player.getUUID());
            if (state != null) {
                revokeTemporaryFlight(player, state);
            }
        }
    }

    /**
     * The mayfly test excludes flight this handler granted; otherwise its own grant would switch
     * the feature off on the next tick.
     */
    private static boolean shouldBypassFeature(ServerPlayer player, JumpState state) {
        return player.isSpectator()
                || player.getAbilities().instabuild
                || player.isPassenger()
                || (player.getAbilities().mayfly && !state.temporaryFlightGranted);
    }

    /**
     * Any of these conditions rearms the jump; isPassenger is also a bypass condition, and the
     * bypass check runs first.
     */
    private static boolean shouldResetJump(ServerPlayer player) {
        return player.onGround()
                || player.onClimbable()
                || player.isInWater()
                || player.isInLava()
                || player.isPassenger()
                || player.isFallFlying();
    }

    /**
     * Worked example: boost 0.4, facing along +x, falling at y speed -0.3 gives x speed plus 0.2
     * and y speed 0.4, because downward speed is dropped before the boost is added.
     */
    private static void triggerDoubleJump(ServerPlayer player, double boost) {
        player.getAbilities().flying = false;

        Vec3 movement = player.getDeltaMovement();
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        // Looking almost straight up or down leaves almost no horizontal look, so current
        // horizontal motion is used; if that is also near zero, the jump is purely vertical.
        if (horizontal.lengthSqr() < 0.0001D) {
            horizontal = new Vec3(movement.x, 0.0D, movement.z);
        }

        Vec3 direction = horizontal.lengthSqr() > 0.0001D
                ? horizontal.normalize()
                : Vec3.ZERO;

        double horizontalBoost = boost * 0.5D;
        player.setDeltaMovement(
                movement.x + direction.x * horizontalBoost,
                Math.max(0.0D, movement.y) + boost,
                movement.z + direction.z * horizontalBoost
        );
        // Resetting fall distance keeps the fall before the jump from adding to fall damage.
        player.fallDistance = 0.0F;
        // hurtMarked and the explicit motion packet push the new velocity to the client, and
        // onUpdateAbilities sends the cleared flying flag.
        player.hurtMarked = true;
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        player.onUpdateAbilities();
    }

    /**
     * Sets the flag that revokeTemporaryFlight checks, and this is the only place that sets it to
     * true.
     */
    private static void grantTemporaryFlight(ServerPlayer player, JumpState state) {
        player.getAbilities().mayfly = true;
        state.temporaryFlightGranted = true;
        player.onUpdateAbilities();
    }

    /**
     * Returns early when this handler did not grant flight, so mayfly from other sources is left
     * alone.
     */
    private static void revokeTemporaryFlight(ServerPlayer player, JumpState state) {
        if (!state.temporaryFlightGranted) {
            return;
        }

        player.getAbilities().flying = false;
        player.getAbilities().mayfly = false;
        state.temporaryFlightGranted = false;
        player.onUpdateAbilities();
    }

    private static void clearState(ServerPlayer player, JumpState state) {
        state.consumed = false;
        revokeTemporaryFlight(player, state);
    }

    /**
     * Returns the stored level only for an enchanted book holding exactly one enchantment; Double
     * Jump combined with anything else, or a different single enchantment, yields 0.
     */
    private static int getSingleDoubleJumpBookLevel(ItemStack stack, Holder<Enchantment> doubleJump) {
        if (!stack.is(Items.ENCHANTED_BOOK)) {
            return 0;
        }

        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return enchantments.size() == 1 ? enchantments.getLevel(doubleJump) : 0;
    }

    /**
     * A null name leaves the book unnamed, a blank name clears any custom name, and any other name
     * becomes a literal custom name.
     */
    private static void applyRename(ItemStack stack, String name) {
        if (name == null) {
            return;
        }

        if (name.isBlank()) {
            stack.remove(DataComponents.CUSTOM_NAME);
        } else {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        }
    }

    // The cost setter name differs between NeoForge versions, so try each known one
    private static void setAnvilCost(AnvilUpdateEvent event, int cost) {
        if (tryInvoke(event, "setCost", cost)) {
            return;
        }
        if (tryInvoke(event, "setXpCost", cost)) {
            return;
        }
        tryInvoke(event, "setLevelCost", cost);
    }

    /**
     * getMethod finds only public methods, and any reflective failure, including an exception
     * thrown by the setter, returns false so the caller tries the next name; if no name works, no
     * cost is set.
     */
    private static boolean tryInvoke(AnvilUpdateEvent event, String methodName, int value) {
        try {
            Method method = event.getClass().getMethod(methodName, int.class);
            method.invoke(event, value);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * consumed marks the jump as used since the last reset, and temporaryFlightGranted marks
     * mayfly as given by this handler.
     */
    private static final class JumpState {
        private boolean consumed;
        private boolean temporaryFlightGranted;
    }
}
