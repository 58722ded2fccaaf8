/*
 * Draws translation progress on the HUD as a singleton overlay, in one of three styles picked from
 * the settings on each frame. Every style reads the current activity from the translation service.
 * Shared helpers turn the size, opacity and position settings into a scale, an alpha byte and
 * screen coordinates. Nothing is drawn while there is no activity.
 */
package com.calrenix.client.overlay;

import com.calrenix.client.screen.GuiLocale;
import com.calrenix.client.screen.TranslatorConfigScreen;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.ModList;

/** In-game progress overlay rendered while the translator is working on a mod. */
public final class TranslationProgressOverlay implements IGuiOverlay {

    public static final TranslationProgressOverlay INSTANCE = new TranslationProgressOverlay();

    private static final int PADDING = 5;
    private static final int LINE_HEIGHT = 10;

    private TranslationProgressOverlay() {}

    /**
     * Returns early when translation or the progress bar is off, the translator config screen is
     * open, or there is no current activity; an unrecognised style falls back to the panel.
     */
    @Override
    public void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight) {
        TranslatorSettings s = TranslatorSettings.get();
        if (!s.enabled || !s.progressBarEnabled) return;
        if (Minecraft.m_91087_().f_91080_ instanceof TranslatorConfigScreen) return;
        TranslationService.Activity act = TranslationService.currentActivity();
        if (act == null) return;

        Font font = Minecraft.m_91087_().f_91062_;
        switch (s.progressBarStyle) {
            case "bossbar" -> renderBossBar(guiGraphics, font, s, act, screenWidth, screenHeight);
            case "spinner" -> renderSpinner(guiGraphics, font, s, act, screenWidth, screenHeight);
            default        -> renderPanel(guiGraphics, font, s, act, screenWidth, screenHeight);
        }
    }

    /* ---------- Panel ---------- */

    private static void renderPanel(GuiGraphics g, Font font, TranslatorSettings s, TranslationService.Activity act,
                                    int screenWidth, int screenHeight) {
        float scale = sizeScale(s.progressBarSize);
        int alpha = opacityAlpha(s.progressBarOpacity);

        // Three lines: a heading, the mod's display name and the estimated time left.
        String l1 = GuiLocale.tr("calrenix.overlay.translating").getString();
        String l2 = GuiLocale.tr("calrenix.overlay.mod", friendlyModName(act.modId())).getString();
        String l3 = GuiLocale.tr("calrenix.overlay.eta", formatSeconds(act.etaMillis())).getString();

        int textWidth = Math.max(font.m_92895_(l1), Math.max(font.m_92895_(l2), font.m_92895_(l3)));
        // The box is sized unscaled and the pose scales it, so only its place on screen uses the
        // scaled size. For example, text 100 px wide at scale 0.8 takes (100 + 10) * 0.8 = 88 px.
        // The height holds four line heights for three text lines.
        int w = textWidth + PADDING * 2;
        int h = LINE_HEIGHT * 4;
        int[] xy = anchor(s.progressBarPosition, screenWidth, screenHeight, Math.round(w * scale), Math.round(h * scale));

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(xy[0], xy[1], 0);
        g.m_280168_().m_85841_(scale, scale, 1f);

        // Alpha sits in the top byte. Border and text add 40 and 60, capped at 255, so at low
        // opacity (120) the border is 160 and the text 180.
        int bg = (alpha << 24) | 0x101018;
        int border = (Math.min(255, alpha + 40) << 24) | 0x8AB8FF;
        g.m_280509_(0, 0, w, h, bg);
        g.m_280509_(0, 0, w, 1, border);
        g.m_280509_(0, h - 1, w, h, border);
        g.m_280509_(0, 0, 1, h, border);
        g.m_280509_(w - 1, 0, w, h, border);

        int textColor = (Math.min(255, alpha + 60) << 24) | 0xFFFFFF;
        int dimColor  = (Math.min(255, alpha + 60) << 24) | 0xAAAAAA;
        g.m_280056_(font, l1, PADDING, PADDING,                    textColor, false);
        g.m_280056_(font, l2, PADDING, PADDING + LINE_HEIGHT,      dimColor,  false);
        g.m_280056_(font, l3, PADDING, PADDING + LINE_HEIGHT * 2,  dimColor,  false);

        g.m_280168_().m_85849_();
    }

    /* ---------- Boss bar ---------- */

    private static final ResourceLocation BOSS_BAR_TEXTURE =
            new ResourceLocation("textures/gui/bars.png");
    private static final int BOSS_BAR_WIDTH = 182;
    private static final int BOSS_BAR_HEIGHT = 5;
    private static final int BOSS_BAR_COLOR_V = 50;

    private static void renderBossBar(GuiGraphics g, Font font, TranslatorSettings s, TranslationService.Activity act,
                                      int screenWidth, int screenHeight) {
        float scale = sizeScale(s.progressBarSize);
        g.m_280168_().m_85836_();
        // The origin moves to the top centre and the pose is scaled, so the coordinates below are
        // in scaled units, and x = -91 centres the 182-wide bar.
        g.m_280168_().m_252880_(screenWidth / 2f, 0, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);

        int x = -BOSS_BAR_WIDTH / 2;
        int y = switch (s.progressBarPosition) {
            // Screen height is divided by scale to stay in scaled units: height 240 at scale 0.8
            // gives 300 - 24 = 276, drawn at about 221 px.
            case "bottom_right" -> Math.round(screenHeight / scale) - 24;
            case "right_middle" -> Math.round(screenHeight / scale) / 2;
            default -> 12;
        };

        // Draw the background row, then the fill row below it cropped to the percentage.
        g.m_280218_(BOSS_BAR_TEXTURE, x, y, 0, BOSS_BAR_COLOR_V, BOSS_BAR_WIDTH, BOSS_BAR_HEIGHT);
        // Fill width spreads the percentage over BOSS_BAR_WIDTH + 1: 50% gives 0.5 * 183 = 91.5,
        // rounded to 92; at zero the fill draw is skipped.
        int progressWidth = Math.round((act.percent() / 100f) * (BOSS_BAR_WIDTH + 1));
        if (progressWidth > 0) {
            g.m_280218_(BOSS_BAR_TEXTURE, x, y, 0, BOSS_BAR_COLOR_V + BOSS_BAR_HEIGHT, progressWidth, BOSS_BAR_HEIGHT);
        }
        String label = GuiLocale.tr("calrenix.overlay.bossbar_label",
                friendlyModName(act.modId()), act.percent() + "%").getString();
        // The label is centred on the bar's middle and drawn 9 units above it.
        g.m_280137_(font, label, 0, y - 9, 0xFFFFFF);

        g.m_280168_().m_85849_();
    }

    /* ---------- Spinner ---------- */

    private static final int SPINNER_DOTS = 8;
    private static final long SPINNER_STEP_MS = 100L;

    private static void renderSpinner(GuiGraphics g, Font font, TranslatorSettings s, TranslationService.Activity act,
                                      int screenWidth, int screenHeight) {
        float scale = sizeScale(s.progressBarSize);
        int alpha = opacityAlpha(s.progressBarOpacity);

        // The spinner is not pose-scaled; scale enters only through the radius and dot size, and
        // its box is anchored like the panel.
        int radius = Math.round(10 * scale);
        int diameter = radius * 2;
        String pct = act.percent() + "%";
        int labelWidth = font.m_92895_(pct);
        int boxWidth = Math.max(diameter, labelWidth);
        int boxHeight = diameter + 3 + LINE_HEIGHT;

        int[] xy = anchor(s.progressBarPosition, screenWidth, screenHeight, boxWidth, boxHeight);
        int cx = xy[0] + boxWidth / 2;
        int cy = xy[1] + radius;

        // Index of the lead dot, which advances one position every 100 ms and wraps after 8, so a
        // full turn takes 800 ms.
        long t = (System.currentTimeMillis() / SPINNER_STEP_MS) % SPINNER_DOTS;
        int dotSize = Math.max(2, Math.round(2 * scale));
        for (int i = 0; i < SPINNER_DOTS; i++) {
            // Dots sit 45 degrees apart. Subtracting 90 puts dot 0 at the top, and because y grows
            // downwards, higher indices run clockwise.
            double angle = Math.toRadians(i * (360.0 / SPINNER_DOTS) - 90);
            int dx = cx + Math.round((float) Math.cos(angle) * radius) - dotSize / 2;
            int dy = cy + Math.round((float) Math.sin(angle) * radius) - dotSize / 2;
            // Counts how many positions dot i lies after the lead, wrapping around; the lead
            // itself is 0.
            int stepsAfterLead = (int) ((i - t + SPINNER_DOTS) % SPINNER_DOTS);
            // Each step dims by alpha / 8 with a floor of 30. At alpha 235 the step is 29, so the
            // dot 7 after the lead gets 32; at alpha 120 it would get 15 and is raised to 30.
            int fade = Math.max(30, alpha - stepsAfterLead * (alpha / SPINNER_DOTS));
            int color = (fade << 24) | 0xFFFFFF;
            g.m_280509_(dx, dy, dx + dotSize, dy + dotSize, color);
        }

        int textColor = (Math.min(255, alpha + 60) << 24) | 0xFFFFFF;
        g.m_280137_(font, pct, cx, xy[1] + diameter + 3, textColor);
    }

    /* ---------- Helpers ---------- */

    private static String friendlyModName(String modId) {
        // Null and the placeholder id "?" both show as "?".
        if (modId == null || modId.equals("?")) return "?";
        // Uses the loaded mod's display name, and falls back to the raw id when no mod with that
        // id is loaded.
        return ModList.get().getModContainerById(modId)
                .map(mc -> mc.getModInfo().getDisplayName())
                .orElse(modId);
    }

    private static String formatSeconds(long ms) {
        // Seconds to one decimal, with a floor of 0.1: 0 ms shows ~0.1s and 2345 ms shows ~2.3s.
        double s = Math.max(0.1, ms / 1000.0);
        return String.format("~%.1fs", s);
    }

    /**
     * Unknown size values fall back to a scale of 1.
     */
    private static float sizeScale(String size) {
        return switch (size) {
            case "small" -> 0.8f;
            case "large" -> 1.35f;
            default      -> 1.0f;
        };
    }

    /**
     * Unknown opacity values get the most opaque alpha, 235.
     */
    private static int opacityAlpha(String opacity) {
        return switch (opacity) {
            case "low"    -> 120;
            case "medium" -> 190;
            default       -> 235;
        };
    }

    /**
     * Every position is right-aligned with an 8 px margin, and unknown positions centre
     * vertically; a 100 by 40 box on a 320 by 240 screen at top_right lands at (212, 8).
     */
    private static int[] anchor(String position, int screenWidth, int screenHeight, int w, int h) {
        int margin = 8;
        int x = screenWidth - w - margin;
        int y = switch (position) {
            case "top_right"    -> margin;
            case "bottom_right" -> screenHeight - h - margin;
            default             -> (screenHeight - h) / 2;
        };
        return new int[]{x, y};
    }
}
