// Stand-in for Forge's EventBus: each event type's static BUS; listeners run in the order they were added.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class EventBus<E> {
    private final List<Consumer<E>> listeners = new ArrayList<>();

    public void addListener(Consumer<E> listener) {
        listeners.add(listener);
    }

    public E post(E event) {
        for (Consumer<E> listener : List.copyOf(listeners)) {
            listener.accept(event);
        }
        return event;
    }
}
