/*
 * Runs the Fabric side of the mod end to end for one player and prints what each hook did. After
 * the loader launch, one player object goes through two end-of-server-tick calls, an anvil menu, a
 * loot table modify call and a disconnect, and each step reports through Report. The ticks reach
 * the player only because it is first added to the server's player list. The second tick boosts
 * only because flying is switched on between the two ticks.
 */
package example;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

import ru.selrorel.doublejumpenchant.event.FabricDoubleJumpHandler;

/**
 * Starts the mod as Fabric Loader does (run with the mixin agent), then does the server's part for
 * one player. Arguments: game folder, boots level, book level, loot table id, [anvil name].
 */
public final class FabricExample {
    private FabricExample() {
    }

    public static void main(String[] args) throws Exception {
        // Launch must come first. It applies the mixins and runs the mod's entrypoint, which
        // registers the hooks that the invokers below call. Without it those events would have
        // nothing to run, and the anvil menu would show no upgrade.
        FabricLoaderImpl.INSTANCE.launch(Path.of(args[0]));

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer();
        // The tick hook finds players through this list, so a player left out of it would never be
        // boosted.
        server.getPlayerList().getPlayers().add(player);
        Holder<Enchantment> doubleJump = FabricDoubleJumpHandler.resolveDoubleJump(player);
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.enchant(doubleJump, Integer.parseInt(args[1]));
        player.setItemSlot(EquipmentSlot.FEET, boots);
        // The falling motion and the flat +x look make the boost visible. By the tests'
        // expectations, level 1 boots with the default boosts end with y at 0.38 and 0.19 added
        // along x.
        player.setDeltaMovement(0.0D, -0.2D, 0.0D);
        player.lookAngle = new Vec3(1.0D, 0.0D, 0.0D);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        Report.player("tick in the air", player);
        // This stands in for the client's second jump press, which the server sees as flying
        // turned on. The first tick grants flight, and this second one turns it into the boost.
        player.getAbilities().flying = true;
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        Report.player("tick after the second jump press", player);

        AnvilMenu menu = new AnvilMenu(player);
        // The same level goes into both books, because an upgrade needs two equal levels.
        EnchantmentInstance books = new EnchantmentInstance(doubleJump, Integer.parseInt(args[2]));
        menu.getSlot(0).set(EnchantmentHelper.createBook(books));
        menu.getSlot(1).set(EnchantmentHelper.createBook(books));
        // The optional fifth argument names the result; without it, no custom name is set.
        if (args.length > 4) {
            menu.setItemName(args[4]);
        }
        ItemStack result = menu.getSlot(2).getItem();
        System.out.println(result.isEmpty() ? "anvil: the vanilla result stays" : "anvil: slot 2 holds " + Report.book(result, doubleJump)
                + ", cost " + menu.getCost() + ", items taken from the second slot " + menu.getRepairItemCountCost());

        LootTable.Builder table = LootTable.lootTable();
        // The id comes from the command line, so tables outside the configured treasure list show
        // that no pool was added.
        LootTableEvents.MODIFY.invoker().modifyLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(args[3])), table, LootTableSource.VANILLA, player.registryAccess());
        Report.pools(table.build().getPools());

        // Disconnect takes back the flight granted in the air, which the last report shows as may
        // fly false.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        Report.player("after disconnect", player);
    }
}
