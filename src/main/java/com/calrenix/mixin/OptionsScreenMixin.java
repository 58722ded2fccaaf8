/*
 * Mixin that adds a button to the options screen, appended at the tail of its m_7856_ method. The
 * button is a square "T" placed just left of the widget whose message equals the translatable
 * options.language component. Its size equals that widget's m_93694_() value, and clicking it
 * opens TranslatorConfigScreen with the options screen as parent. When no such widget exists, no
 * button is added.
 */
package com.calrenix.mixin;

import com.calrenix.client.screen.GuiLocale;
import com.calrenix.client.screen.TranslatorConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OptionsScreen.class)
public abstract class OptionsScreenMixin extends Screen {

    /**
     * Exists only so the class can extend Screen; Mixin never builds instances of it.
     */
    private OptionsScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "m_7856_", at = @At("TAIL"))
    private void modtranslator$addCalreNixButton(CallbackInfo ci) {
        AbstractWidget language = findByMessage(Component.m_237115_("options.language"));
        if (language == null) return;

        int size = language.m_93694_();
        int gap = 3;
        // For example, a language widget at x=20 with size 20 gives x=20-3-20=-3. That is below 4,
        // so the button moves to the top right at width-26, y=6.
        int x = language.m_252754_() - gap - size;
        int y = language.m_252907_();
        // No room left of the language button: use the top-right corner instead
        if (x < 4) {
            x = this.f_96543_ - size - 6;
            y = 6;
        }

        Button calreNixButton = Button.m_253074_(Component.m_237113_("T"),
                        b -> Minecraft.m_91087_().m_91152_(new TranslatorConfigScreen(this)))
                .m_252987_(x, y, size, size)
                .m_253136_();
        calreNixButton.m_257544_(Tooltip.m_257550_(
                GuiLocale.tr("calrenix.screen.options_button")));
        m_142416_(calreNixButton);
    }

    private AbstractWidget findByMessage(Component message) {
        for (GuiEventListener child : m_6702_()) {
            // Matching is by component equality, so a language widget whose message differs in any
            // way is not found.
            if (child instanceof AbstractWidget widget && message.equals(widget.m_6035_())) {
                return widget;
            }
        }
        return null;
    }
}
