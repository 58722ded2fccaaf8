// Stand-in of Minecraft 1.20.1 (HOST.md): a non-text tooltip element.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
