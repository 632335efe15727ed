// Stand-in for Fabric Loader: the loader's game and config directories.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    /** System property naming the game directory; the working directory when it is unset. */
    public static final String GAME_DIR_PROPERTY = "fabric.gameDir";
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty(GAME_DIR_PROPERTY, "")).toAbsolutePath();
    }

    /** {@code config/} under the game directory, created when missing. */
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            return Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
