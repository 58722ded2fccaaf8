/*
 * Three Font entry points are hooked: the String draw, the FormattedCharSequence draw and the word
 * wrap. Each draw hook runs at the head of its method and asks TextInterceptor for an override. A
 * null override leaves the call untouched. Otherwise the hook sets a return value, which cancels
 * the original body, and that value comes from calling the same shadowed method again with the new
 * text. The wrap hook only swaps its argument, so the split that follows works on whatever
 * TextInterceptor hands back.
 */
package com.calrenix.mixin;

import com.calrenix.client.render.RenderBypass;
import com.calrenix.client.render.TextInterceptor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every text draw of the game's Font asks TextInterceptor first. An override is drawn instead of
 * the original (an empty one draws nothing), scaled around its start where the scale is not 1,
 * and inside RenderBypass so the redraw is not intercepted again. Word wrap translates first.
 */
@Mixin(Font.class)
public abstract class FontMixin {

    /**
     * Calling this shadow from the hook enters this same method again, so the head injection also
     * runs for the nested call; only the RenderBypass depth sets that call apart.
     */
    @Shadow
    public abstract int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                                  MultiBufferSource buffer, Font.DisplayMode mode, int background, int light,
                                  boolean bidirectional);

    @Shadow
    public abstract int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                                  MultiBufferSource buffer, Font.DisplayMode mode, int background, int light);

    /** drawInBatch(String, ..., bidirectional): GuiGraphics' string draws and the shorter form end here. */
    @Inject(method = "m_272078_", at = @At("HEAD"), cancellable = true)
    private void calrenix$drawString(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                                     MultiBufferSource buffer, Font.DisplayMode mode, int background, int light,
                                     boolean bidirectional, CallbackInfoReturnable<Integer> cir) {
        // The cast through Object is the usual mixin idiom: the mixin class is not a Font at
        // compile time, but at run time this is the Font doing the draw.
        TextInterceptor.StringOverride override = TextInterceptor.interceptString((Font) (Object) this, text, x, y, pose);
        // Returning without touching cir lets the original draw run with its own arguments.
        if (override == null) return;
        // The pop sits in finally, so the depth goes back to its old value even when the nested
        // draw throws; an unbalanced push would leave RenderBypass.active() true for every later
        // draw.
        RenderBypass.push();
        try {
            // An empty override draws nothing and reports the start x as the end, truncated to
            // int, so a draw at x 10.7 returns 10.
            cir.setReturnValue(override.text().isEmpty() ? (int) x
                    : m_272078_(override.text(), x, y, color, shadow, fitted(pose, override.scale(), x, y),
                            buffer, mode, background, light, bidirectional));
        } finally {
            RenderBypass.pop();
        }
    }

    /** drawInBatch(FormattedCharSequence, ...) */
    @Inject(method = "m_272191_", at = @At("HEAD"), cancellable = true)
    private void calrenix$drawSequence(FormattedCharSequence text, float x, float y, int color, boolean shadow,
                                       Matrix4f pose, MultiBufferSource buffer, Font.DisplayMode mode, int background,
                                       int light, CallbackInfoReturnable<Integer> cir) {
        // Same flow as the String hook, for draws that arrive as a FormattedCharSequence.
        TextInterceptor.SequenceOverride override = TextInterceptor.interceptSequence((Font) (Object) this, text, x, y, pose);
        if (override == null) return;
        RenderBypass.push();
        try {
            // The empty case is found by identity with the f_13691_ constant only; any other empty
            // sequence still goes through the nested draw.
            cir.setReturnValue(override.sequence() == FormattedCharSequence.f_13691_ ? (int) x
                    : m_272191_(override.sequence(), x, y, color, shadow, fitted(pose, override.scale(), x, y),
                            buffer, mode, background, light));
        } finally {
            RenderBypass.pop();
        }
    }

    /** split(FormattedText, int): the word wrap. */
    @ModifyVariable(method = "m_92923_", at = @At("HEAD"), argsOnly = true)
    private FormattedText calrenix$wrap(FormattedText text) {
        // Runs before the method body, so the split measures and breaks the text that comes back
        // here, not the one the caller passed.
        return TextInterceptor.interceptWordWrap(text);
    }

    /**
     * A scale of exactly 1.0 reuses the caller's pose unchanged; any other value gets a matrix
     * from TextInterceptor scaled around the draw start (x, y).
     */
    private static Matrix4f fitted(Matrix4f pose, float scale, float x, float y) {
        return scale == 1.0F ? pose : TextInterceptor.scaledMatrix(pose, scale, x, y);
    }
}
