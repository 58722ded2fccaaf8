// Stand-in of Minecraft 1.20.1 (HOST.md): a text box; setting its value calls its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {

    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        // Keeps a longer current value uncut; the game's box cuts it and calls the responder.
        this.maxLength = maxLength;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }
}
