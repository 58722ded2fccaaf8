// Stand-in of Minecraft 1.20.1 (HOST.md): a stack of one item, or the empty stack.
package net.minecraft.world.item;

public class ItemStack {

    public static final ItemStack f_41583_ = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean m_41619_() {
        return item == null;
    }

    public Item m_41720_() {
        return item;
    }
}
