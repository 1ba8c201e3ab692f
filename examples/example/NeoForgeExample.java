/*
 * Runs the NeoForge side of the mod for one player by posting events straight to the game bus,
 * with no server object. The mod is built on a fresh mod bus, and its server config is loaded from
 * the given folder before any event is posted, because the handlers read those settings. The
 * player then goes through two tick events, an anvil update, a loot table load and a logout, and
 * each result is printed through Report.
 */
package example;

import java.nio.file.Path;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import ru.selrorel.doublejumpenchant.DoubleJumpEnchant;
import ru.selrorel.doublejumpenchant.registry.NeoForgeEnchantments;

/**
 * Starts the mod as FML does, then posts game events for one player.
 * Arguments: server config folder, boots level, book level, loot table id, [anvil name].
 */
public final class NeoForgeExample {
    private NeoForgeExample() {
    }

    public static void main(String[] args) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer("doublejumpenchant", modBus);
        new DoubleJumpEnchant(modBus, container);
        // The false flag marks this as a first load, not a reload. The handlers read their boosts,
        // costs and loot settings from the toml in this folder.
        container.loadConfigs(Path.of(args[0]), false);

        ServerPlayer player = new ServerPlayer();
        Holder<Enchantment> doubleJump = NeoForgeEnchantments.resolveDoubleJump(player.registryAccess());
        ItemStack boots = new ItemStack(Items.IRON_BOOTS);
        boots.enchant(doubleJump, Integer.parseInt(args[1]));
        player.setItemSlot(EquipmentSlot.FEET, boots);
        player.setDeltaMovement(0.0D, -0.2D, 0.0D);
        player.lookAngle = new Vec3(1.0D, 0.0D, 0.0D);
        // Unlike the Fabric run, each tick event names the player itself, so no player list is
        // needed.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        Report.player("tick in the air", player);
        // Turning flying on between the two ticks is how the server sees the client's second jump
        // press.
        player.getAbilities().flying = true;
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        Report.player("tick after the second jump press", player);

        ItemStack book = EnchantmentHelper.createBook(new EnchantmentInstance(doubleJump, Integer.parseInt(args[2])));
        // One book object serves as both inputs, so the levels are always equal. post returns the
        // event, and its output stays empty when the handler declines, for example for books
        // already at the highest configured level.
        AnvilUpdateEvent anvil = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(book, book, args.length > 4 ? args[4] : null, player));
        System.out.println(anvil.getOutput().isEmpty() ? "anvil: no output" : "anvil: " + Report.book(anvil.getOutput(), doubleJump)
                + ", cost " + anvil.getCost() + ", material cost " + anvil.getMaterialCost());

        LootTable table = new LootTable();
        // The handler adds its pool to this table only when the id is one of the configured
        // treasure tables and at least one level weight is above zero.
        NeoForge.EVENT_BUS.post(new LootTableLoadEvent(player.registryAccess(), Identifier.parse(args[3]), table));
        Report.pools(table.getPools());

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Report.player("after logout", player);
    }
}
