// Stand-in of Minecraft 1.20.1 (HOST.md): the one game instance, its window, font, screen,
// resources and language.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    public Window m_91268_() {
        return window;
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /**
     * Runs the task at once on the calling thread; the game queues tasks from other threads.
     */
    public void execute(Runnable task) {
        task.run();
    }
}
