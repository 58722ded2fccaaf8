// Stand-in of Minecraft 1.20.1 (HOST.md): a screen element that can receive input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
