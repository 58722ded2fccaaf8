/*
 * Passes draws straight to TextInterceptor, as FontMixin would, and ends each frame with a
 * render-tick END event. Each test opens TestMod's screen with fresh settings and target "r7",
 * draws texts over frames and waits until the endpoint's answer is cached. It then checks the
 * override each draw gets: swapped text, a fitted scale, an empty sequence for a joined segment,
 * or none. TextAssembler.blockAt is checked for the paragraph case.
 */
package com.calrenix.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 7: the Font's draws and word wrap, as the mixin hands them to TextInterceptor, over frames. */
class TextInterceptorTest {

    private static final String LANG = "r7";
    /**
     * The screen current before these tests, put back in restore.
     */
    private static Screen before;

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
        before = Minecraft.m_91087_().f_91080_;
    }

    @AfterAll
    static void restore() throws Exception {
        endFrame();
        // The field is assigned directly rather than through m_91152_.
        Minecraft.m_91087_().f_91080_ = before;
        Game.freshSettings();
    }

    /** Job 7: a label is drawn as its translation from the frame after, shrunk to the original width. */
    @Test
    void aLabelIsSwappedOnTheNextFrameFittedAndNotWhileShowOriginalIsHeld() throws Exception {
        open();
        // The first two frames draw the label unchanged.
        assertNull(draw("Gem Label", 10, 10));
        endFrame();
        assertNull(draw("Gem Label", 10, 10));
        endFrame();
        translated("Gem Label");
        TextInterceptor.StringOverride swapped = draw("Gem Label", 10, 10);
        assertEquals("ES Gem Label", swapped.text());
        assertEquals(0.75F, swapped.scale()); // 72 px drawn in the 54 px of the original
        FormattedText wrapped = FormattedText.m_130762_("Gem Label", Style.f_131099_);
        // The wrap swaps an equal text in the same way as the draw.
        assertEquals("ES Gem Label", TextInterceptor.interceptWordWrap(wrapped).getString());

        // While code 342 is in HELD_KEYS, draws get no override and the wrap hands back the very
        // same instance.
        InputConstants.HELD_KEYS.add(342);
        try {
            assertNull(draw("Gem Label", 10, 10));
            assertSame(wrapped, TextInterceptor.interceptWordWrap(wrapped));
        } finally {
            // Removed in finally so the key does not stay held for later tests.
            InputConstants.HELD_KEYS.remove(342);
        }
        endFrame();
    }

    /** Job 7: a row of two segments is swapped as one line, drawn by its first segment only. */
    @Test
    void aRowOfTwoSegmentsIsDrawnOnceByItsFirstSegment() throws Exception {
        open();
        // Both segments share y 40, at x 10 and x 70, over two frames.
        for (int frame = 0; frame < 2; frame++) {
            assertNull(draw("Left part", 10, 40));
            assertNull(drawSequence("right side", 70, 40));
            endFrame();
        }
        // The two segments are asked for as one text, joined by a single space.
        translated("Left part right side");
        assertEquals("ES Left part right side", draw("Left part", 10, 40).text());
        // The second segment gets the empty sequence constant, which FontMixin turns into no draw.
        assertSame(FormattedCharSequence.f_13691_, drawSequence("right side", 70, 40).sequence());
        endFrame();
    }

    /** Job 7: a moved text is found by its text, unless it was drawn at two places. */
    @Test
    void aTextDrawnAtTwoPlacesIsNotSwappedByItsTextAlone() throws Exception {
        open();
        for (int frame = 0; frame < 2; frame++) {
            // "Twin label" appears at two x positions on the same row; "Solo label" appears once.
            draw("Twin label", 10, 70);
            draw("Twin label", 200, 70);
            draw("Solo label", 10, 90);
            endFrame();
        }
        translated("Twin label", "Solo label");
        assertEquals("ES Twin label", draw("Twin label", 10, 70).text());
        // A twin drawn at a new place gets nothing, since its text alone matches two places; the
        // solo label moved to (10, 100) is still swapped, as its text matches one place only.
        assertNull(draw("Twin label", 10, 120));
        assertEquals("ES Solo label", draw("Solo label", 10, 100).text());
        endFrame();
    }

    /** Job 7: with wrap paragraphs, two rows are translated as one block and spread over the same rows. */
    @Test
    void aParagraphIsTranslatedAsOneBlockOverItsRowsAndFoundUnderAPoint() throws Exception {
        // With wrapParagraphs on, the rows at y 150 and 159 are joined into one block.
        open().wrapParagraphs = true;
        String paragraph = "The quick brown fox jumps over it";
        assertNull(drawSequence("The quick brown fox", 10, 150));
        assertNull(drawSequence("jumps over it", 10, 159));
        endFrame();
        translated(paragraph);
        assertNull(drawSequence("The quick brown fox", 10, 150));
        assertNull(drawSequence("jumps over it", 10, 159));
        endFrame();

        TextInterceptor.SequenceOverride first = drawSequence("The quick brown fox", 10, 150);
        TextInterceptor.SequenceOverride second = drawSequence("jumps over it", 10, 159);
        // The translation "ES The quick brown fox jumps over it" is wrapped again over the same
        // two rows: the first takes "ES The quick brown", the second the rest.
        assertEquals("ES The quick brown", text(first.sequence()));
        assertEquals("fox jumps over it", text(second.sequence()));
        assertEquals(1.0F, second.scale()); // wider than its row, yet already wrapped to the block
        endFrame();
        // (20, 163) lies on the block's second row, so the original paragraph is found there;
        // (300, 163) is past the row and finds nothing.
        assertEquals(paragraph, TextAssembler.blockAt(20, 163));
        assertNull(TextAssembler.blockAt(300, 163));
    }

    private static TranslatorSettings open() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        settings.targetLanguage = LANG;
        Minecraft.m_91087_().m_91152_(new testmod.TestMod.TestScreen());
        // An end of frame right after opening starts each test on a clean frame.
        endFrame();
        return settings;
    }

    private static TextInterceptor.StringOverride draw(String text, float x, float y) {
        return TextInterceptor.interceptString(Minecraft.m_91087_().f_91062_, text, x, y, new Matrix4f());
    }

    private static TextInterceptor.SequenceOverride drawSequence(String text, float x, float y) {
        return TextInterceptor.interceptSequence(Minecraft.m_91087_().f_91062_,
                FormattedCharSequence.m_13714_(text, Style.f_131099_), x, y, new Matrix4f());
    }

    private static String text(FormattedCharSequence sequence) {
        StringBuilder text = new StringBuilder();
        // The visitor returns true to keep going; appendCodePoint returns the builder, so the
        // comparison is always true.
        sequence.m_13731_((index, style, codePoint) -> text.appendCodePoint(codePoint) != null);
        return text.toString();
    }

    private static void endFrame() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0));
    }

    private static void translated(String... texts) throws InterruptedException {
        // Waits up to about 5 s for each text in turn.
        for (String text : texts) Game.await(() -> TranslationService.cachedTranslation(text, LANG) != null);
    }
}
