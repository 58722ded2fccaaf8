/*
 * The icon position lives in static fields. They are read from the settings on first use, clamped
 * to the screen on every render, moved by drags and written back when a drag ends. Each
 * post-render pass draws the icon and then the panel for the text block at the icon's centre.
 * Press, drag and release form one gesture around the dragging flag, and their events are
 * cancelled while it runs so the screen does not react as well.
 */
package com.calrenix.client.icon;

import com.calrenix.CalreNix;
import com.calrenix.client.render.RenderBypass;
import com.calrenix.client.render.TextAssembler;
import com.calrenix.client.screen.TranslatorConfigScreen;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.calrenix.util.ModOriginResolver;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws a small movable "translate" icon on every screen. Dragging the icon records
 * its new position in the settings; the text block under the icon is translated and
 * shown in a panel beside it.
 */
@Mod.EventBusSubscriber(modid = CalreNix.MOD_ID,  value = Dist.CLIENT)
public final class IconOverlayHandler {

    public static final int SIZE = 16;

    /**
     * Drag state is the cursor-to-corner offset taken at the press plus the icon position as
     * floats; NaN marks a position not yet read from the settings.
     */
    private static boolean dragging = false;
    private static double grabOffsetX;
    private static double grabOffsetY;
    private static float iconX = Float.NaN;
    private static float iconY = Float.NaN;

    private IconOverlayHandler() {}

    /**
     * Applies only when the mod and icon mode are enabled and a screen other than the translator's
     * config screen is open.
     */
    public static boolean overlayActive() {
        TranslatorSettings cfg = TranslatorSettings.get();
        if (!cfg.enabled || !cfg.iconMode) return false;
        Screen s = Minecraft.m_91087_().f_91080_;
        return s != null && !(s instanceof TranslatorConfigScreen);
    }

    private static void ensureLoaded() {
        if (Float.isNaN(iconX)) {
            TranslatorSettings cfg = TranslatorSettings.get();
            iconX = cfg.iconX;
            iconY = cfg.iconY;
        }
    }

    private static boolean overIcon(double mx, double my) {
        ensureLoaded();
        // Bounds are inclusive, so the hit area spans SIZE + 1 pixels on each axis.
        return mx >= iconX && mx <= iconX + SIZE && my >= iconY && my <= iconY + SIZE;
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!overlayActive()) return;
        ensureLoaded();

        Screen screen = event.getScreen();
        // Keep the icon on-screen.
        iconX = clamp(iconX, 2, screen.f_96543_ - SIZE - 2);
        iconY = clamp(iconY, 2, screen.f_96544_ - SIZE - 2);

        GuiGraphics g = event.getGuiGraphics();
        int x = Math.round(iconX), y = Math.round(iconY);

        // Draw high in Z so vanilla screen content cannot cover the icon.
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 600);
        g.m_280509_(x, y, x + SIZE, y + SIZE, dragging ? 0xE02E6B2E : 0xE01F2A3F);
        int edge = dragging ? 0xFF7CFC7C : 0xFF8AB8FF;
        g.m_280509_(x, y, x + SIZE, y + 1, edge);
        g.m_280509_(x, y + SIZE - 1, x + SIZE, y + SIZE, edge);
        g.m_280509_(x, y, x + 1, y + SIZE, edge);
        g.m_280509_(x + SIZE - 1, y, x + SIZE, y + SIZE, edge);
        Font font = Minecraft.m_91087_().f_91062_;
        g.m_280137_(font, "T", x + SIZE / 2, y + 4, 0xFFFFFF);
        pose.m_85849_();

        renderTranslationPanel(g, screen, font);
    }

    /**
     * Translate the screen-space text block under the icon and show it in-place beside
     * the icon.
     */
    private static void renderTranslationPanel(GuiGraphics g, Screen screen, Font font) {
        // The icon's centre is the probe point; a null result means no text block lies there, and
        // no panel is drawn.
        String block = TextAssembler.blockAt(iconX + SIZE / 2f, iconY + SIZE / 2f);
        if (block == null) return;

        TranslatorSettings cfg = TranslatorSettings.get();
        String modId = ModOriginResolver.resolveScreenOwner(screen.getClass());
        // Called on every frame. The panel shows whatever cachedTranslation holds for this text
        // and language, and a translating placeholder while that is null.
        TranslationService.translateLong(block, cfg.targetLanguage, modId);
        String translated = TranslationService.cachedTranslation(block, cfg.targetLanguage);
        Component body = translated != null ? Component.m_237113_(translated)
                : Component.m_237115_("calrenix.icon.translating");

        // Width is half the screen, kept between 120 and 240: a 300 px screen gives 150, and a 640
        // px screen gives 240.
        int panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(120, screen.f_96543_ / 2));
        List<FormattedCharSequence> lines = font.m_92923_(body, panelWidth - PANEL_PADDING * 2);
        // Lines that fit the screen height, less two and at least three; a 240 px tall screen
        // gives 220 / 9 - 2 = 22 lines.
        int maxLines = Math.max(3, (screen.f_96544_ - 20) / PANEL_LINE_HEIGHT - 2);
        boolean truncated = lines.size() > maxLines;
        if (truncated) lines = lines.subList(0, maxLines);

        // One extra line height leaves room for the ellipsis when lines were cut.
        int panelHeight = lines.size() * PANEL_LINE_HEIGHT + PANEL_PADDING * 2 + (truncated ? PANEL_LINE_HEIGHT : 0);

        // The panel goes 6 px right of the icon and flips to its left if that would cross the
        // right margin, then is clamped to a 4 px margin. Vertically it starts level with the icon
        // and moves up if it would overflow.
        int px = Math.round(iconX) + SIZE + 6;
        if (px + panelWidth > screen.f_96543_ - 4) px = Math.round(iconX) - panelWidth - 6;
        if (px < 4) px = 4;
        int py = Math.round(iconY);
        if (py + panelHeight > screen.f_96544_ - 4) py = screen.f_96544_ - 4 - panelHeight;
        if (py < 4) py = 4;

        // The finally block pairs pop with push even when drawing throws.
        RenderBypass.push();
        try {
            g.m_280168_().m_85836_();
            // Z 700 places the panel above the icon drawn at 600.
            g.m_280168_().m_252880_(0, 0, 700);
            g.m_280509_(px, py, px + panelWidth, py + panelHeight, 0xF0100018);
            g.m_280509_(px, py, px + panelWidth, py + 1, 0xFF8AB8FF);
            g.m_280509_(px, py + panelHeight - 1, px + panelWidth, py + panelHeight, 0xFF8AB8FF);
            g.m_280509_(px, py, px + 1, py + panelHeight, 0xFF8AB8FF);
            g.m_280509_(px + panelWidth - 1, py, px + panelWidth, py + panelHeight, 0xFF8AB8FF);
            int ty = py + PANEL_PADDING;
            for (FormattedCharSequence line : lines) {
                g.m_280648_(font, line, px + PANEL_PADDING, ty, 0xFFFFFF);
                ty += PANEL_LINE_HEIGHT;
            }
            if (truncated) {
                g.m_280488_(font, "...", px + PANEL_PADDING, ty, 0xAAAAAA);
            }
            g.m_280168_().m_85849_();
        } finally {
            RenderBypass.pop();
        }
    }

    private static final int PANEL_MAX_WIDTH = 240;
    private static final int PANEL_PADDING = 5;
    private static final int PANEL_LINE_HEIGHT = 9;

    @SubscribeEvent
    public static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!overlayActive()) return;
        if (event.getButton() != 0) return; // left button

        if (overIcon(event.getMouseX(), event.getMouseY())) {
            dragging = true;
            // Keeping the grab offset moves the icon by the cursor's motion, so its corner does
            // not jump under the cursor.
            grabOffsetX = event.getMouseX() - iconX;
            grabOffsetY = event.getMouseY() - iconY;
            // Cancelling keeps the screen from also handling this click.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseDragged(ScreenEvent.MouseDragged.Pre event) {
        // Only the dragging flag gates this, not overlayActive, so a drag that has started keeps
        // moving the icon.
        if (!dragging) return;
        iconX = (float) (event.getMouseX() - grabOffsetX);
        iconY = (float) (event.getMouseY() - grabOffsetY);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (!dragging) return;
        dragging = false;
        // The position is saved once per drag, on release, rounded to whole pixels.
        TranslatorSettings.get().setIconPosition(Math.round(iconX), Math.round(iconY));
        event.setCanceled(true);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
