// Stand-in of Minecraft 1.20.1 (HOST.md): where the game's draws go; named by the Font mixin.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
