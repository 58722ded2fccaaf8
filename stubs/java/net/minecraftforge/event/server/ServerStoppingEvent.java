// Stand-in of Forge 47 (HOST.md): posted when the (integrated) server stops.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
