// Stand-in of Forge 47 (HOST.md): the game's registries the project reads.
package net.minecraftforge.registries;

import net.minecraft.world.item.Item;

public final class ForgeRegistries {

    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();

    private ForgeRegistries() {}
}
