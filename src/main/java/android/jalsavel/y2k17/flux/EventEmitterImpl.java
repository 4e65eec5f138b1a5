/*
 * Keeps listeners per event name and calls them on the emitting thread, in the order they were
 * added. emit loops over a copy of the list, so a listener may add or remove listeners during an
 * emit, as once does. getInstance gives one shared emitter, while FluxStore creates a separate
 * instance for each store.
 */
package android.jalsavel.y2k17.flux;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private static EventEmitter instance;

    /**
     * Maps each event name to its listeners in add order; a listener added twice is stored twice
     * and called twice.
     */
    private Map<String, List<Listener>> listeners;

    public EventEmitterImpl() {
        listeners = new HashMap<>();
    }

    public static EventEmitter getInstance() {
        if (instance == null) {
            synchronized (EventEmitterImpl.class) {
                if (instance == null) {
                    instance = new EventEmitterImpl();
                }
            }
        }

        return instance;
    }

    @Override
    public void emit(String eventName) {
        emit(eventName, null);
    }

    @Override
    public <T> void emit(String eventName, T payload) {
        if (listeners.containsKey(eventName)) {
            // The copy lets a listener remove itself, as the once wrapper does, without breaking
            // the loop.
            for (Listener listener : new ArrayList<>(listeners.get(eventName))) {
                listener.onEvent(eventName, payload);
            }
        }
    }

    @Override
    public void on(String eventName, Listener listener) {
        addListener(eventName, listener);
    }

    @Override
    public void clear() {
        listeners.clear();
    }

    @Override
    public void removeAll(String eventName) {
        if (listeners.containsKey(eventName)) {
            listeners.remove(eventName);
        }
    }

    @Override
    public void once(String eventName, final Listener listener) {
        addListener(eventName, new Listener() {
            @Override
            public void onEvent(String eventName, Object payload) {
                listener.onEvent(eventName, payload);
                // The wrapper removes itself, so calling removeListener with the original listener
                // never finds it.
                removeListener(eventName, this);
            }
        });
    }

    @Override
    public void addListener(String eventName, Listener listener) {
        if (!listeners.containsKey(eventName)) {
            listeners.put(eventName, new ArrayList<Listener>());
        }
        listeners.get(eventName).add(listener);
    }

    @Override
    public void removeListener(String eventName, Listener listener) {
        if (!listeners.containsKey(eventName)) {
            return;

        }
        if (listeners.get(eventName).contains(listener)) {
            // Only the first matching occurrence is removed.
            listeners.get(eventName).remove(listener);
        }
    }
}
