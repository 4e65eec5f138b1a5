/*
 * Gives each store its dispatcher and its event emitter.
 */
package android.jalsavel.y2k17.flux;

public interface Store {
    Dispatcher getDispatcher();
    EventEmitter getEventEmitter();
}
