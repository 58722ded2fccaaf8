// Stand-in of Forge 47 (HOST.md): one mod declared in a mods.toml.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
