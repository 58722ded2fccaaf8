// Stand-in of Forge 47 (HOST.md): the game folder is the working folder, config/ inside it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(Path.of("").toAbsolutePath()),
    CONFIGDIR(Path.of("").toAbsolutePath().resolve("config"));

    private final Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }
}
