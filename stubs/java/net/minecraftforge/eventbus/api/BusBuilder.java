// Stand-in of Forge 47 (HOST.md): makes an IEventBus whose posting, priorities and cancelling are
// the NeoForged bus's work. Forge's own @SubscribeEvent is read here, since the NeoForged bus
// scans only for its own annotation.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

public final class BusBuilder {

    private BusBuilder() {}

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        net.neoforged.bus.api.IEventBus bus = net.neoforged.bus.api.BusBuilder.builder().build();
        return new IEventBus() {
            @Override
            public void register(Object target) {
                boolean isClass = target instanceof Class<?>;
                Class<?> type = isClass ? (Class<?>) target : target.getClass();
                // Forge's bus scans public methods, inherited ones included; this one scans every
                // method the type itself declares, private ones too, and none from a superclass.
                for (Method method : type.getDeclaredMethods()) {
                    SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                    if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) continue;
                    method.setAccessible(true);
                    Object receiver = isClass ? null : target;
                    // Forge rejects a listener without exactly one parameter by throwing
                    // IllegalArgumentException at registration; here a method with no parameter
                    // fails on the array index, and one with more parameters fails only when an
                    // event arrives.
                    addListener(subscribe, method.getParameterTypes()[0], event -> invoke(method, receiver, event));
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends net.neoforged.bus.api.Event> void addListener(SubscribeEvent subscribe, Class<?> eventType,
                                                                              Consumer<T> listener) {
                bus.addListener(net.neoforged.bus.api.EventPriority.valueOf(subscribe.priority().name()),
                        subscribe.receiveCanceled(), (Class<T>) eventType, listener);
            }

            @Override
            public <T extends Event> void addListener(Consumer<T> listener) {
                bus.addListener(listener);
            }

            @Override
            public boolean post(Event event) {
                bus.post(event);
                return event instanceof net.neoforged.bus.api.ICancellableEvent cancellable && cancellable.isCanceled();
            }
        };
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
