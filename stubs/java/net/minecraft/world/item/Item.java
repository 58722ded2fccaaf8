// Stand-in of Minecraft 1.20.1 (HOST.md): an item type.
package net.minecraft.world.item;

public class Item {
}
