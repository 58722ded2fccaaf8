// Stand-in of Forge 47 (HOST.md): the jar or folder that holds a mod.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
