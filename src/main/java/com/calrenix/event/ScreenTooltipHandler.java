/*
 * Rewrites tooltip lines as Forge gathers them, for item tooltips and for tooltips drawn on
 * screens. The handler runs at the lowest priority, so it sees the list after other listeners have
 * changed it. The owning mod comes from the item stack or, when the stack is empty, from the open
 * screen and then the caller. Each text element is either replaced by its translation or followed
 * by a grey italic translated line when showOriginal is set. Non-text tooltip components are left
 * untouched.
 */
package com.calrenix.event;

import com.calrenix.client.render.TextInterceptor;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.calrenix.util.ModOriginResolver;
import com.calrenix.util.TranslationGate;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "calrenix", value = Dist.CLIENT)
public final class ScreenTooltipHandler {

    private ScreenTooltipHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGatherTooltip(RenderTooltipEvent.GatherComponents event) {
        TranslatorSettings settings = TranslatorSettings.get();
        // Holding the show-original key suppresses translation for this frame only.
        if (!settings.enabled || TextInterceptor.isShowOriginalHeld()) return;

        String owner;
        // An empty stack means the tooltip belongs to a screen, not an item
        if (!event.getItemStack().m_41619_()) {
            if (!settings.translateItemTooltips) return;
            owner = ModOriginResolver.resolveItemOwner(event.getItemStack());
        } else {
            owner = currentOwner();
        }
        // Both owner paths end here, so an untranslatable mod leaves the whole tooltip as it was.
        if (!TranslationGate.isTranslatable(owner)) return;

        boolean showOriginal = settings.showOriginal;
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();

        for (int i = 0; i < elements.size(); i++) {
            // Right-hand elements (TooltipComponent) become null and are skipped.
            FormattedText line = elements.get(i).left().orElse(null);
            if (line == null) continue;

            String text = line.getString();
            if (text.isEmpty()) continue;

            String translated = TranslationService.translate(text, settings.targetLanguage, owner);
            // An unchanged result means nothing to translate, so the original element is kept as
            // is.
            if (translated.equals(text)) continue;

            if (showOriginal) {
                TranslationService.markOutput(text);
                Component translatedLine = Component.m_237113_(translated)
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC);
                elements.add(i + 1, Either.left(translatedLine));
                // Steps over the inserted line so it is not translated again. For example, [A, B]
                // becomes [A, A', B], and the loop moves from index 0 to index 2 (B).
                i++;
            } else {
                // The callback returns a value on its first call, so the whole line takes the
                // style of its first segment. Styles of later segments are lost, and
                // Style.f_131099_ is used when nothing is found.
                Style style = line.<Style>m_7451_((s, content) -> Optional.of(s), Style.f_131099_)
                        .orElse(Style.f_131099_);
                elements.set(i, Either.left(Component.m_237113_(translated).m_6270_(style)));
            }
        }
    }

    /**
     * Prefers the open screen's class as owner. If there is no screen, or its owner is not
     * translatable, ownership is resolved from the caller instead.
     */
    private static String currentOwner() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            String owner = ModOriginResolver.resolveScreenOwner(screen.getClass());
            if (TranslationGate.isTranslatable(owner)) return owner;
        }
        return ModOriginResolver.resolveCallerOwner();
    }
}
