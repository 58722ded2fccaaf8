// Stand-in of Forge 47 (HOST.md): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {

    /** A class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** True when the event was cancelled. */
    boolean post(Event event);
}
