// Stand-in of Forge 47 (HOST.md): the common setup step; the loader runs the enqueued work after
// posting it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        work.add(() -> result.complete(task.get()));
        return result;
    }

    /** Called by the loader on the main thread. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
