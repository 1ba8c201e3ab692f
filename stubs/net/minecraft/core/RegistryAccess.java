// Stand-in for Minecraft 1.21.11's RegistryAccess: the enchantment registry holds each
// data/<namespace>/enchantment/<path>.json found on the classpath, as a data pack would give it.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Optional<Holder.Reference<Enchantment>>> enchantments = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registry) {
        // Only the enchantment registry is served here, and any other key throws, unlike the
        // game's RegistryAccess, which holds many registries.
        if (!registry.equals(Registries.ENCHANTMENT)) {
            throw new IllegalStateException("Missing registry: " + registry);
        }
        HolderGetter<Enchantment> getter = key -> enchantments.computeIfAbsent(key, ignored -> loadEnchantment(key));
        return (HolderGetter<T>) getter;
    }

    private static Optional<Holder.Reference<Enchantment>> loadEnchantment(ResourceKey<Enchantment> key) {
        String file = "data/" + key.location().namespace() + "/enchantment/" + key.location().path() + ".json";
        try (InputStream in = RegistryAccess.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject definition = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return Optional.of(new Holder.Reference<>(key, new Enchantment(definition)));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
