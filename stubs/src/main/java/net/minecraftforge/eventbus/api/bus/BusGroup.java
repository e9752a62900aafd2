// Stand-in for Forge's BusGroup: registers a subscriber class's @SubscribeEvent methods on their events' buses.
package net.minecraftforge.eventbus.api.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

public final class BusGroup {
    /** Each static @SubscribeEvent method joins the static BUS of its parameter's event type. */
    @SuppressWarnings("unchecked")
    public void register(Class<?> subscriber) {
        // getDeclaredMethods gives methods in no set order, so one class's listeners join a bus in
        // an unspecified order, and there are no listener priorities as in Forge.
        for (Method method : subscriber.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            EventBus<Object> bus;
            try {
                bus = (EventBus<Object>) method.getParameterTypes()[0].getField("BUS").get(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No event bus for " + method, e);
            }
            method.setAccessible(true);
            bus.addListener(event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
