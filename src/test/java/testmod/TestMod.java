package testmod;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/** A small mod for the tests: its classes load from its own folder, beside its mods.toml. */
public final class TestMod {

    public static final Item GEM = new Item();

    private TestMod() {}

    public static class TestScreen extends Screen {
        public TestScreen() {
            super(Component.m_237113_("Test screen"));
        }
    }
}
