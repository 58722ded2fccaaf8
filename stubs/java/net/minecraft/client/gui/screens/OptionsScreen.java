// Stand-in of Minecraft 1.20.1 (HOST.md): the options screen with its language button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {

    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen) {
        super(Component.m_237115_("options.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_() {
        // Does nothing when pressed; the game's button opens the language screen.
        m_142416_(Button.m_253074_(Component.m_237115_("options.language"), button -> {})
                .m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 66, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> f_96541_.m_91152_(lastScreen))
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20).m_253136_());
    }
}
