// Stand-in of Forge 47 (HOST.md): the HUD, drawing the registered overlays in order over the window.
package net.minecraftforge.client.gui.overlay;

import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {

    public static final List<IGuiOverlay> OVERLAYS = new CopyOnWriteArrayList<>();

    public void m_280421_(GuiGraphics guiGraphics, float partialTick) {
        Window window = Minecraft.m_91087_().m_91268_();
        for (IGuiOverlay overlay : OVERLAYS) {
            overlay.render(this, guiGraphics, partialTick, window.m_85445_(), window.m_85446_());
        }
    }
}
