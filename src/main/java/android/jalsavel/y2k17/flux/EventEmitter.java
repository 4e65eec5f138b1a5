package android.jalsavel.y2k17.flux;

/**
 * Event bus keyed by event name. Payloads are passed through untyped.
 */
public interface EventEmitter {
    /**
     * Callback invoked with the event name and payload when an event is emitted.
     */
    public static interface Listener<T> {
        void onEvent(String eventName, T payload);
    }

    /**
     * Same as emit with a null payload.
     */
    void emit(String eventName);

    /**
     * Alias of addListener in EventEmitterImpl.
     */
    void on(String eventName, Listener listener);

    <T> void emit(String eventName, T payload);

    void clear();

    void removeAll(String eventName);

    void once(String eventName, Listener listener);

    void addListener(String eventName, Listener listener);

    void removeListener(String eventName, Listener listener);
}
