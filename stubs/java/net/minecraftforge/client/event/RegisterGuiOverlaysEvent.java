// Stand-in of Forge 47 (HOST.md): registers HUD overlays; the last registered above all is drawn last.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ForgeGui.OVERLAYS.add(overlay);
    }
}
