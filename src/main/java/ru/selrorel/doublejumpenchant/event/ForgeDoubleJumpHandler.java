/*
 * Runs the double jump on the server and adds two book features, all through Forge event
 * subscriptions. Each tick, every player with the enchanted feet item gets a JumpState in a map
 * keyed by UUID. While the player is airborne, the handler grants temporary flight, and when the
 * player's flying flag turns on, it spends that as a single boost and takes the flight away again.
 * Touching ground or the other reset conditions re-arms the jump. Separate handlers upgrade two
 * equal Double Jump books on an anvil, add a weighted book pool to configured loot tables, and
 * drop state when a player is cloned or logs out.
 */
package ru.selrorel.doublejumpenchant.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetEnchantmentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import ru.selrorel.doublejumpenchant.config.DoubleJumpSettings;
import ru.selrorel.doublejumpenchant.config.ForgeDoubleJumpConfig;
import ru.selrorel.doublejumpenchant.registry.ForgeEnchantments;

public final class ForgeDoubleJumpHandler {
    /**
     * Plain HashMap, so it must only be touched from the server thread that fires these events.
     */
    private final Map<UUID, JumpState> states = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side proceeds, so the flight flags are changed once per
        // tick after the player has moved.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Created lazily and removed whenever the feature does not apply, so the map only holds
        // players currently using the enchantment.
        JumpState state = this.states.computeIfAbsent(player.m_20148_(), ignored -> new JumpState());
        // Spectators, creative fliers, riders and players who could already fly are left alone;
        // a rider loses any flight this handler gave, while creative and spectator keep their own.
        if (shouldBypassFeature(player, state)) {
            // Clearing the flag first makes revokeTemporaryFlight return early, so the flight
            // flags of these players are left untouched.
            if (player.m_5833_() || player.m_150110_().f_35937_) {
                state.temporaryFlightGranted = false;
            }
            clearState(player, state);
            this.states.remove(player.m_20148_());
            return;
        }

        DoubleJumpSettings settings = ForgeDoubleJumpConfig.settings();
        // Capped at the highest configured level, so boots at level 5 with three boosts configured
        // behave as level 3; if that cap is 0 or below, every player falls into the branch below.
        int enchantLevel = Math.min(
            EnchantmentHelper.m_44843_(ForgeEnchantments.DOUBLE_JUMP.get(), player.m_6844_(EquipmentSlot.FEET)),
            settings.highestConfiguredLevel());
        if (enchantLevel <= 0) {
            clearState(player, state);
            this.states.remove(player.m_20148_());
            return;
        }

        // Runs before the grant step so that each tick spent on the ground or in any reset
        // condition re-arms the jump and removes any flight granted earlier.
        if (shouldResetJump(player)) {
            state.consumed = false;
            revokeTemporaryFlight(player, state);
            return;
        }

        // While airborne the player may fly, so a second jump press toggles flying; that toggle is taken as the double jump.
        if (!state.consumed && !state.temporaryFlightGranted) {
            // Runs once per airborne stretch, because the flag set here keeps this branch from
            // repeating until a reset or revoke clears it.
            grantTemporaryFlight(player, state);
        }

        // Fires only if this handler granted the flight, so flying that was already allowed by
        // other means never triggers a boost.
        if (!state.consumed && state.temporaryFlightGranted && player.m_150110_().f_35935_) {
            state.consumed = true;
            triggerDoubleJump(player, settings.boostForLevel(enchantLevel));
            revokeTemporaryFlight(player, state);
        }
    }

    @SubscribeEvent
    public void onAnvilUpdate(AnvilUpdateEvent event) {
        DoubleJumpSettings settings = ForgeDoubleJumpConfig.settings();
        if (!settings.allowBookUpgrades()) {
            return;
        }

        int leftLevel = getSingleDoubleJumpBookLevel(event.getLeft());
        int rightLevel = getSingleDoubleJumpBookLevel(event.getRight());
        // An empty or non-matching slot yields 0, so both sides must be single-enchantment Double
        // Jump books of the same level.
        if (leftLevel <= 0 || leftLevel != rightLevel) {
            return;
        }

        // Two level-2 books produce level 3 only if the settings define level 3; at the top level,
        // the anvil falls back to its normal behaviour.
        int nextLevel = leftLevel + 1;
        if (!settings.hasLevel(nextLevel)) {
            return;
        }

        ItemStack result = EnchantedBookItem.m_41161_(
            new EnchantmentInstance(ForgeEnchantments.DOUBLE_JUMP.get(), nextLevel));
        applyRename(result, event.getName());
        event.setOutput(result);
        event.setCost(settings.anvilUpgradeExperienceCost());
        // A material cost of 1 consumes one book from the right slot.
        event.setMaterialCost(1);
    }

    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        DoubleJumpSettings settings = ForgeDoubleJumpConfig.settings();
        // The full loot table id string is matched by the settings, which also decide whether
        // injection is enabled.
        if (!settings.shouldInjectTreasureBooks(event.getName().toString())) {
            return;
        }

        // Rolls are drawn uniformly between the configured min and max, and the random-chance
        // condition built from treasureBookChance decides whether the pool yields anything.
        LootPool.Builder pool = LootPool.m_79043_()
            .name("doublejumpenchant_treasure_books")
            .m_165133_(UniformGenerator.m_165780_(settings.treasureBookMinRolls(), settings.treasureBookMaxRolls()))
            .m_79080_(LootItemRandomChanceCondition.m_81927_((float) settings.treasureBookChance()));

        boolean hasEntries = false;
        // One weighted entry per level: if the weights for levels 1 to 3 are 6, 3 and 1, a roll
        // picks level 1 six times in ten.
        for (int level = 1; level <= settings.highestConfiguredLevel(); level++) {
            int weight = settings.treasureBookWeightForLevel(level);
            if (weight <= 0) {
                continue;
            }

            pool.m_79076_(LootItem.m_79579_(Items.f_42690_)
                .m_79707_(weight)
                .m_79078_(new SetEnchantmentsFunction.Builder()
                    .m_165374_(ForgeEnchantments.DOUBLE_JUMP.get(), ConstantValue.m_165692_(level))));
            hasEntries = true;
        }

        // If every weight is zero or there are no configured levels, the table is left unchanged
        // rather than receiving an empty pool.
        if (hasEntries) {
            event.getTable().addPool(pool.m_79082_());
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Drops the state of the old player entity; the next tick builds a fresh one through
        // computeIfAbsent.
        this.states.remove(event.getOriginal().m_20148_());
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Revoking before the state is discarded ensures a player who leaves mid-air does not keep
        // the flight flags this handler set.
        JumpState state = this.states.remove(player.m_20148_());
        if (state != null) {
            revokeTemporaryFlight(player, state);
        }
    }

    private static boolean shouldBypassFeature(ServerPlayer player, JumpState state) {
        // The last condition applies only when flight was not granted by this handler, so a player
        // who was allowed to fly beforehand bypasses the feature, while the handler's own grant
        // does not cause a bypass.
        return player.m_5833_()
            || player.m_150110_().f_35937_
            || player.m_20159_()
            || (player.m_150110_().f_35936_ && !state.temporaryFlightGranted);
    }

    private static boolean shouldResetJump(ServerPlayer player) {
        // Any one of these conditions re-arms the jump; m_20159_ also appears in
        // shouldBypassFeature, which is checked first.
        return player.m_20096_()
            || player.m_6147_()
            || player.m_20069_()
            || player.m_20077_()
            || player.m_20159_()
            || player.m_21255_();
    }

    /**
     * Clears the flying flag before applying the push. The push uses the look direction flattened
     * to horizontal; if that is near zero, it uses the current horizontal motion, and if that is
     * also near zero, it uses Vec3.f_82478_.
     */
    private static void triggerDoubleJump(ServerPlayer player, double boost) {
        player.m_150110_().f_35935_ = false;
        Vec3 movement = player.m_20184_();
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 1.0E-4D) {
            horizontal = new Vec3(movement.f_82479_, 0.0D, movement.f_82481_);
        }

        Vec3 direction = horizontal.m_82556_() > 1.0E-4D ? horizontal.m_82541_() : Vec3.f_82478_;
        // The horizontal push is half the vertical one: a boost of 0.38 adds 0.19 along the
        // direction.
        double horizontalBoost = boost * 0.5D;

        // A downward vertical speed is dropped before adding the boost, so a player falling at
        // -0.5 with a boost of 0.47 ends up at 0.47, while one rising at 0.1 ends up at 0.57.
        player.m_20334_(
            movement.f_82479_ + direction.f_82479_ * horizontalBoost,
            Math.max(0.0D, movement.f_82480_) + boost,
            movement.f_82481_ + direction.f_82481_ * horizontalBoost);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.f_19864_ = true;
        // The velocity set on the server is sent to the client in this packet.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        player.m_6885_();
    }

    /**
     * Setting only f_35936_ lets the player's own jump press turn on the flying flag that
     * onPlayerTick watches; m_6885_ is called after each flag change.
     */
    private static void grantTemporaryFlight(ServerPlayer player, JumpState state) {
        player.m_150110_().f_35936_ = true;
        state.temporaryFlightGranted = true;
        player.m_6885_();
    }

    private static void revokeTemporaryFlight(ServerPlayer player, JumpState state) {
        // Does nothing unless this handler granted the flight, which leaves flight from other
        // sources alone.
        if (!state.temporaryFlightGranted) {
            return;
        }

        player.m_150110_().f_35935_ = false;
        player.m_150110_().f_35936_ = false;
        state.temporaryFlightGranted = false;
        player.m_6885_();
    }

    /**
     * Resets the jump and removes any granted flight, in that order; onPlayerTick calls this
     * before dropping the map entry.
     */
    private static void clearState(ServerPlayer player, JumpState state) {
        state.consumed = false;
        revokeTemporaryFlight(player, state);
    }

    private static int getSingleDoubleJumpBookLevel(ItemStack stack) {
        if (!stack.m_150930_(Items.f_42690_)) {
            return 0;
        }

        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        // A book with any extra enchantment returns 0, so it cannot be upgraded here.
        if (enchantments.size() != 1 || !enchantments.containsKey(ForgeEnchantments.DOUBLE_JUMP.get())) {
            return 0;
        }

        return enchantments.getOrDefault(ForgeEnchantments.DOUBLE_JUMP.get(), 0);
    }

    private static void applyRename(ItemStack stack, String name) {
        // A null name leaves the result as built, while a blank name calls m_41787_ instead of
        // setting an empty literal name.
        if (name == null) {
            return;
        }

        if (name.isBlank()) {
            stack.m_41787_();
            return;
        }

        stack.m_41714_(Component.m_237113_(name));
    }

    /**
     * consumed stays true from the boost until a reset condition, which limits each airborne
     * stretch to one extra jump; temporaryFlightGranted marks flight that this handler must later
     * revoke.
     */
    private static final class JumpState {
        private boolean consumed;
        private boolean temporaryFlightGranted;
    }
}
