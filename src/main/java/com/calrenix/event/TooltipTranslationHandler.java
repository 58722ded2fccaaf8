/*
 * Translates the lines of an item's tooltip through TranslationGate.maybeTranslate, using the mod
 * that owns the item stack. It runs at the lowest priority, after other listeners have added their
 * lines. Each changed line is either replaced in place or followed by a grey italic translated
 * copy when showOriginal is set.
 */
package com.calrenix.event;

import com.calrenix.client.render.TextInterceptor;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.calrenix.util.ModOriginResolver;
import com.calrenix.util.TranslationGate;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class TooltipTranslationHandler {

    @SubscribeEvent
    (priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
        TranslatorSettings settings = TranslatorSettings.get();
        // Any one of these turns the handler off: translation disabled, the show-original key
        // held, or item tooltips switched off.
        if (!settings.enabled || TextInterceptor.isShowOriginalHeld() || !settings.translateItemTooltips) return;

        String modId = ModOriginResolver.resolveItemOwner(event.getItemStack());
        if (!TranslationGate.isTranslatable(modId)) return;

        boolean showOriginal = settings.showOriginal;
        List<Component> tooltip = event.getToolTip();
        for (int i = 0; i < tooltip.size(); i++) {
            Component line = tooltip.get(i);
            String text = line.getString();
            if (text.isEmpty()) continue;
            String translated = TranslationGate.maybeTranslate(modId, text);
            if (translated.equals(text)) continue;
            if (showOriginal) {
                TranslationService.markOutput(text);
                Component translatedLine = Component.m_237113_(translated)
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
                // The original line stays and the translation goes directly below it. The i++ that
                // follows skips it so it is not translated a second time.
                tooltip.add(i + 1, translatedLine);
                i++;
            } else {
                // The new literal takes line.m_7383_() as its style, not the first segment's style
                // as the screen tooltip handler does.
                tooltip.set(i, Component.m_237113_(translated).m_6270_(line.m_7383_()));
            }
        }
    }
}
