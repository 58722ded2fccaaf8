package com.calrenix.client.render;

import com.calrenix.client.ClientSetup;
import com.calrenix.client.icon.IconOverlayHandler;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.calrenix.util.ModOriginResolver;
import com.calrenix.util.TranslationGate;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Interception brain.
 *
 * Every text draw is processed:
 *  - Every call collects its segment (TextAssembler.process) so block
 *    translation keeps working — also when the owner is not translatable but
 *    an icon overlay is active.
 *  - If there is a translation of the whole block for a translatable owner:
 *    swap in the line drawn by itself, horizontally fitted.
 */
public final class TextInterceptor {

    private TextInterceptor() {}

    public record StringOverride(String text, float scale) {}
    public record SequenceOverride(FormattedCharSequence sequence, float scale) {}

    public static StringOverride interceptString(Font font, String text, float x, float y, Matrix4f pose) {
        if (text == null || text.isEmpty() || !baseChecks() || RenderBypass.active()) return null;
        if (!textEligible(text)) return null;
        String modId = currentOwner();
        boolean allowed = TranslationGate.isTranslatable(modId);
        // An active icon overlay still records segments; swaps only happen for
        // translatable owners.
        if (!allowed && !IconOverlayHandler.overlayActive()) return null;
        float scaleX = pose.m00();
        float scaleY = pose.m11();
        // Screen position from the pose's scale and translation only. Example: x 5, scale 2,
        // offset 100 gives 110.
        float screenX = x * scaleX + pose.m30();
        float screenY = y * scaleY + pose.m31();
        float screenW = font.m_92895_(text) * scaleX;
        TextAssembler.Swap swap = TextAssembler.process(font, text, screenX, screenY, screenW, scaleX, modId, allowed);
        if (swap != null) {
            // Empty swap means a non-first segment of a swapped row: draw nothing.
            if (swap.line().isEmpty()) return new StringOverride("", 1.0F);
            return new StringOverride(swap.line(), fitScale(font.m_92895_(swap.line()), swap.availableScreenWidth(), scaleX, swap.forceShrink()));
        }
        return null;
    }

    public static SequenceOverride interceptSequence(Font font, FormattedCharSequence sequence, float x, float y, Matrix4f pose) {
        if (sequence == null || sequence == FormattedCharSequence.f_13691_ || !baseChecks() || RenderBypass.active()) return null;
        StringBuilder sb = new StringBuilder();
        final Style[] first = {Style.f_131099_};
        sequence.m_13731_((index, style, codePoint) -> {
            // Only the first character's style is kept. The swapped text is drawn in that single
            // style.
            if (sb.isEmpty()) first[0] = style;
            sb.appendCodePoint(codePoint);
            return true;
        });
        String text = sb.toString();
        if (text.isEmpty() || !textEligible(text)) return null;
        String modId = currentOwner();
        boolean allowed = TranslationGate.isTranslatable(modId);
        if (!allowed && !IconOverlayHandler.overlayActive()) return null;
        float scaleX = pose.m00();
        float scaleY = pose.m11();
        float screenX = x * scaleX + pose.m30();
        float screenY = y * scaleY + pose.m31();
        float screenW = font.m_92724_(sequence) * scaleX;
        TextAssembler.Swap swap = TextAssembler.process(font, text, screenX, screenY, screenW, scaleX, modId, allowed);
        if (swap != null) {
            if (swap.line().isEmpty()) return new SequenceOverride(FormattedCharSequence.f_13691_, 1.0F);
            FormattedText swapped = FormattedText.m_130762_(swap.line(), first[0]);
            float localW = font.m_92852_(swapped);
            float scale = fitScale(localW, swap.availableScreenWidth(), scaleX, swap.forceShrink());
            return new SequenceOverride(Language.m_128107_().m_5536_(swapped), scale);
        }
        return null;
    }

    /** Local fit scale for a translation against the original width. */
    private static float fitScale(float localWidth, float availableScreenWidth, float scaleX, boolean forceShrink) {
        if (localWidth <= 0) return 1.0F;
        // With block word-wrap active, the translation already comes pre-wrapped
        // to the original box — normal shrink must NOT run (it would shrink each
        // row by itself). Only the paragraph's last row, when the translation
        // overflows, has its scale adjusted.
        if (TranslatorSettings.get().wrapParagraphs && !forceShrink) return 1.0F;
        float absScale = Math.abs(scaleX);
        if (absScale < 0.0001F || availableScreenWidth <= 0) return 1.0F;
        float availableLocal = Math.abs(availableScreenWidth) / absScale;
        // Example: 100 screen px at scaleX 2 gives 50 local. Width 52 gives 0.96, which counts as
        // fitting (1.0). Width 80 gives 0.625. Width 200 gives 0.25, which is clamped to 0.4.
        float s = availableLocal / localWidth;
        if (s >= 0.92F) return 1.0F; // already fits: no change
        return Math.max(s, 0.4F); // shrink down to at most -60%
    }

    /** Copy of the pose scaled around an anchor point. */
    public static Matrix4f scaledMatrix(Matrix4f pose, float scale, float anchorX, float anchorY) {
        Matrix4f copy = new Matrix4f(pose);
        // Translating around the scale keeps the anchor point fixed on screen.
        copy.translate(anchorX, anchorY, 0.0F);
        // Example: 0.9 narrows only x. At 0.6 both axes shrink.
        if (scale >= 0.85F) {
            copy.scale(scale, 1.0F, 1.0F); // cosmetic shrink only horizontally
        } else {
            copy.scale(scale, scale, 1.0F); // extreme case: uniform to not turn illegible
        }
        copy.translate(-anchorX, -anchorY, 0.0F);
        return copy;
    }

    /** Translates text before it is word-wrapped. */
    public static FormattedText interceptWordWrap(FormattedText text) {
        if (text == null || !baseChecks()) return text;
        String raw = text.getString();
        String modId = currentOwner();
        if (!textEligible(raw) || !TranslationGate.isTranslatable(modId)) return text;
        String translated = TranslationService.translate(raw, TranslatorSettings.get().targetLanguage, modId);
        if (translated.equals(raw)) return text;
        Style style = text.m_7451_((s, str) -> Optional.of(s), Style.f_131099_).orElse(Style.f_131099_);
        return FormattedText.m_130762_(translated, style);
    }

    private static boolean baseChecks() {
        TranslatorSettings cfg = TranslatorSettings.get();
        return cfg.enabled && !isShowOriginalHeld();
    }

    /** Gate/filter also for the WHOLE-block path (process runs before swap). */
    private static boolean textEligible(String text) {
        // Text reported as translation output is skipped so translated draws are not recorded or
        // translated again.
        return TranslationService.shouldTranslate(text) && !TranslationService.isKnownOutput(text);
    }

    /**
     * Screen owner first. If the screen owner is not translatable, or in HUD
     * (no screen open) with translateHud enabled, attribute by draw call stack.
     * Otherwise the owner is "minecraft".
     */
    private static String currentOwner() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            String owner = ModOriginResolver.resolveScreenOwner(screen.getClass());
            if (TranslationGate.isTranslatable(owner)) return owner;
            // Screen owner not translatable: attribute by call stack instead.
            return ModOriginResolver.resolveCallerOwner();
        }
        if (TranslatorSettings.get().translateHud) return ModOriginResolver.resolveCallerOwner();
        return "minecraft";
    }

    public static boolean isShowOriginalHeld() {
        KeyMapping km = ClientSetup.SHOW_ORIGINAL;
        if (km == null || km.m_90862_()) return false;
        InputConstants.Key key = km.getKey();
        // Only keyboard-key bindings are polled. Any other binding type reads as not held.
        if (key.m_84868_() != InputConstants.Type.KEYSYM) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91268_() == null) return false;
        return InputConstants.m_84830_(mc.m_91268_().m_85439_(), key.m_84873_());
    }
}
