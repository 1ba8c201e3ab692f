/*
 * Implements the double jump on the server by lending temporary flight permission. Each tick, an
 * airborne player whose boots carry the enchantment gets mayfly. When the client then reports
 * flying, the handler turns that into a one-time velocity boost and takes the permission back.
 * Ground, water, lava, climbables and elytra flight reset the jump. Each JumpState in STATES
 * records whether the jump was used and whether flight was granted here. The handler also merges
 * two equal enchanted books on an anvil.
 */
package ru.selrorel.doublejumpenchant.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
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
import net.minecraft.world.phys.Vec3;

import ru.selrorel.doublejumpenchant.DoubleJumpEnchantCommon;
import ru.selrorel.doublejumpenchant.config.DoubleJumpSettings;
import ru.selrorel.doublejumpenchant.config.FabricDoubleJumpConfig;

public final class FabricDoubleJumpHandler {

    private static final ResourceKey<Enchantment> DOUBLE_JUMP = ResourceKey.create(
            Registries.ENCHANTMENT,
            Identifier.fromNamespaceAndPath(DoubleJumpEnchantCommon.MOD_ID, DoubleJumpEnchantCommon.ENCHANTMENT_NAME));

    /**
     * Each tick creates an entry if needed and removes it again when the feature stops applying,
     * so only eligible players stay mapped.
     */
    private static final Map<UUID, JumpState> STATES = new HashMap<>();

    private FabricDoubleJumpHandler() {
    }

    public static void onPlayerTick(ServerPlayer player) {
        if (player.level().isClientSide()) {
            return;
        }

        JumpState state = STATES.computeIfAbsent(player.getUUID(), id -> new JumpState());
        // Spectators, creative players, riders and players who already had flight from elsewhere
        // are left alone. Their own mayfly is never touched; a rider loses flight granted here.
        if (shouldBypassFeature(player, state)) {
            // Clearing the flag first makes revokeTemporaryFlight return early, so creative and
            // spectator flight survives. For riders the flag stays set, and flight granted here is
            // revoked.
            if (player.isSpectator() || player.getAbilities().instabuild) {
                state.temporaryFlightGranted = false;
            }
            clearState(player, state);
            STATES.remove(player.getUUID());
            return;
        }

        Holder<Enchantment> doubleJump = resolveDoubleJump(player);
        if (doubleJump == null) {
            clearState(player, state);
            STATES.remove(player.getUUID());
            return;
        }

        DoubleJumpSettings settings = FabricDoubleJumpConfig.settings();
        // Levels above the configured count act as the top level: level 7 boots with five
        // configured levels use level 5.
        int enchantLevel = Math.min(
                EnchantmentHelper.getItemEnchantmentLevel(doubleJump, player.getItemBySlot(EquipmentSlot.FEET)),
                settings.highestConfiguredLevel());
        if (enchantLevel <= 0) {
            clearState(player, state);
            STATES.remove(player.getUUID());
            return;
        }

        // Any grounding condition restores the jump and withdraws the granted flight.
        if (shouldResetJump(player)) {
            state.consumed = false;
            revokeTemporaryFlight(player, state);
            return;
        }

        // Flight is granted only while airborne and unused, so the client's double-tap of jump,
        // which starts flying, becomes the trigger.
        if (!state.consumed && !state.temporaryFlightGranted) {
            grantTemporaryFlight(player, state);
        }

        // consumed stays true until the next reset, allowing one extra jump per airtime.
        if (!state.consumed && state.temporaryFlightGranted && player.getAbilities().flying) {
            state.consumed = true;
            triggerDoubleJump(player, settings.boostForLevel(enchantLevel));
            revokeTemporaryFlight(player, state);
        }
    }

    public static void onPlayerDisconnect(ServerPlayer player) {
        JumpState state = STATES.remove(player.getUUID());
        if (state != null) {
            revokeTemporaryFlight(player, state);
        }
    }

    /**
     * Two enchanted books that each store only this enchantment at the same level L give one level
     * L + 1 book, if that level is configured. For example, two level 2 books give level 3 when at
     * least three levels exist. Every other case returns ItemStack.EMPTY.
     */
    public static ItemStack createAnvilUpgradeResult(
            ServerPlayer player,
            ItemStack left,
            ItemStack right,
            String renameText) {
        Holder<Enchantment> doubleJump = resolveDoubleJump(player);
        if (doubleJump == null) {
            return ItemStack.EMPTY;
        }

        DoubleJumpSettings settings = FabricDoubleJumpConfig.settings();
        if (!settings.allowBookUpgrades()) {
            return ItemStack.EMPTY;
        }

        int leftLevel = getSingleDoubleJumpBookLevel(left, doubleJump);
        int rightLevel = getSingleDoubleJumpBookLevel(right, doubleJump);
        if (leftLevel > 0 && leftLevel == rightLevel) {
            int nextLevel = leftLevel + 1;
            if (!settings.hasLevel(nextLevel)) {
                return ItemStack.EMPTY;
            }

            ItemStack result = EnchantmentHelper.createBook(new EnchantmentInstance(doubleJump, nextLevel));
            applyRename(result, renameText);
            return result;
        }

        return ItemStack.EMPTY;
    }

    /**
     * Returns null when the enchantment is not registered; lookupOrThrow throws only if the whole
     * registry is absent.
     */
    public static Holder<Enchantment> resolveDoubleJump(ServerPlayer player) {
        HolderGetter<Enchantment> registry = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return registry.get(DOUBLE_JUMP).orElse(null);
    }

    /**
     * Mayfly bypasses the feature only when this handler did not grant it.
     */
    private static boolean shouldBypassFeature(ServerPlayer player, JumpState state) {
        return player.isSpectator()
                || player.getAbilities().instabuild
                || player.isPassenger()
                || (player.getAbilities().mayfly && !state.temporaryFlightGranted);
    }

    private static boolean shouldResetJump(ServerPlayer player) {
        return player.onGround()
                || player.onClimbable()
                || player.isInWater()
                || player.isInLava()
                || player.isPassenger()
                || player.isFallFlying();
    }

    /**
     * Adds the boost upward on top of non-negative vertical speed, and half the boost along the
     * horizontal look direction. Example: boost 0.6, looking along +X while falling at -0.3 gives
     * x + 0.3 and y = 0.6.
     */
    private static void triggerDoubleJump(ServerPlayer player, double boost) {
        player.getAbilities().flying = false;
        Vec3 movement = player.getDeltaMovement();
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // When the look is nearly vertical, the current horizontal movement supplies the
        // direction. With neither available, the boost is purely vertical.
        if (horizontal.lengthSqr() < 0.0001) {
            horizontal = new Vec3(movement.x, 0.0, movement.z);
        }
        Vec3 direction = horizontal.lengthSqr() > 0.0001 ? horizontal.normalize() : Vec3.ZERO;
        double horizontalBoost = boost * 0.5;

        player.setDeltaMovement(
                movement.x + direction.x * horizontalBoost,
                Math.max(0.0, movement.y) + boost,
                movement.z + direction.z * horizontalBoost);
        player.fallDistance = 0.0;
        // The client drives its own movement, so the motion packet pushes the new velocity, and
        // onUpdateAbilities sends the cleared flying flag.
        player.hurtMarked = true;
        player.connection.send(new ClientboundSetEntityMotionPacket(player));
        player.onUpdateAbilities();
    }

    private static void grantTemporaryFlight(ServerPlayer player, JumpState state) {
        player.getAbilities().mayfly = true;
        state.temporaryFlightGranted = true;
        player.onUpdateAbilities();
    }

    /**
     * Returns without change unless this handler granted the flight, so mayfly from elsewhere is
     * left alone.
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
     * A book storing a second enchantment, or only a different one, gives 0.
     */
    private static int getSingleDoubleJumpBookLevel(ItemStack stack, Holder<Enchantment> doubleJump) {
        if (!stack.is(Items.ENCHANTED_BOOK)) {
            return 0;
        }

        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        return enchantments.size() == 1 ? enchantments.getLevel(doubleJump) : 0;
    }

    /**
     * Null leaves the name as is, blank text removes the custom name, and any other text sets it.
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

    /**
     * consumed marks the extra jump as used this airtime. temporaryFlightGranted marks mayfly as
     * coming from this handler.
     */
    public static final class JumpState {

        private boolean consumed;
        private boolean temporaryFlightGranted;
    }
}
