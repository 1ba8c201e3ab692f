// Stand-in for Fabric Loader itself: reads the mod's fabric.mod.json and starts its main
// entrypoints in a game folder the host names. MixinAgent applies the mixins it lists.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Path gameDir;

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        // Before launch gameDir is null, so this throws; Fabric Loader knows the folder from
        // startup.
        return gameDir.resolve("config");
    }

    public static JsonObject modJson() {
        try (InputStream in = FabricLoaderImpl.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Sets the game folder and calls onInitialize on each main entrypoint. */
    public void launch(Path gameDir) throws ReflectiveOperationException {
        this.gameDir = gameDir;
        for (JsonElement entrypoint : modJson().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
        }
    }
}
