package android.jalsavel.y2k17.flux;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Synchronous dispatcher: dispatch runs every registered store on the calling thread, one action
 * at a time. waitFor lets a store order itself after others.
 */
public class Dispatcher {
    private static Dispatcher instance = null;

    interface DispatchTarget {
        <T> void invokeAction(Action<T> action);
        void setDispatcher(Dispatcher dispatcher);
    }

    /**
     * Keyed by class name, so there is at most one store instance per store class.
     */
    private Map<String, Store> stores;
    /**
     * Per-dispatch flags, reset in beginDispatch. inProgress marks a store whose handler has
     * started; completed marks one whose handler has returned. Started but not completed means the
     * store is on the current call stack.
     */
    private Map<Store, Boolean> inProgress, completed;
    private Action<?> currentAction;
    private boolean dispatching;

    public Dispatcher() {
        stores = new HashMap<>();
        inProgress = new WeakHashMap<>();
        completed = new WeakHashMap<>();
    }

    /**
     * Lazily created shared instance. Separate instances can still be constructed.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }

        return instance;
    }

    public boolean isDispatching() {
        return this.dispatching;
    }

    /**
     * The class needs a no-arg constructor usable by newInstance and must implement
     * DispatchTarget, as FluxStore does. Registering the same class twice throws.
     */
    public <T extends Store> T registerStore(Class<T> clazz) {
        String storeClass = clazz.getName();
        if (stores.get(storeClass) != null) {
            throw new RuntimeException(String.format("A store already exist for Store class: %s.",
                    storeClass));
        }
        Store store;
        try {
            store = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(
                    String.format("Cannot instantiate class: %s.", storeClass), e);
        }
        ((DispatchTarget) store).setDispatcher(this);
        stores.put(storeClass, store);
        return clazz.cast(store);
    }

    public void unregisterStore(Class<? extends Store> clazz) {
        String storeClass = clazz.getName();
        // Unregistering an unknown class does nothing.
        stores.remove(storeClass);
    }

    public <T extends Store> T getStore(Class<T> clazz) {
        String storeClass = clazz.getName();
        // Returns null when no store of that class is registered.
        return clazz.cast(stores.get(storeClass));
    }

    /**
     * Calls invokeAction of every registered store on the calling thread.
     * It must NOT be called from within another dispatched action.
     *
     * @param action the action to dispatch
     */
    public <T> void dispatch(Action<T> action) {
        if (dispatching) {
            throw new RuntimeException(
                    "Dispatcher dispatch method cannot be called in the middle of a dispatch");
        }

        // Set up store tracking and mark the dispatcher as dispatching
        beginDispatch(action);

        // Iteration follows HashMap order, not registration order. Stores that depend on each
        // other must use waitFor.
        for (Map.Entry<String, Store> entry : stores.entrySet()) {
            Store store = entry.getValue();

            // Stores already invoked through waitFor are not invoked again.
            if (!inProgress.get(store)) {
                invokeStore(store);
            }
        }
        endDispatch();
    }

    /**
     * Must be called in the middle of a dispatch, as from a store's invokeAction method.
     * The given stores handle the current action before the calling store goes on.
     * Circular dependencies are rejected.
     *
     * @param clazzes the classes of store dependencies
     */
    public void waitFor(Class<? extends Store>[] clazzes) {
        if (!dispatching) {
            throw new RuntimeException(
                    "Dispatcher waitFor method must be called while dispatching.");
        }
        for (Class clazz : clazzes) {
            Store store = stores.get(clazz.getName());
            if (store == null) {
                throw new RuntimeException(
                        String.format("Attempting to waitFor store %s " +
                                "is not registered with this dispatcher", clazz.getName()));
            }
            // Started but not finished means a cycle, e.g. A waits for B while B waits for A.
            if (inProgress.get(store)) {
                if (!completed.get(store)) {
                    throw new RuntimeException(
                            String.format("Circular dependency detected while waiting for store " +
                                            "%s during action %s",
                                    clazz.getName(), currentAction.getType()));
                }
                // Already processed, no need to do anything
            } else {
                invokeStore(store);
            }
        }
    }

    // -------------------------------------------------------------------------------
    // Internal methods
    // -------------------------------------------------------------------------------

    private <T> void beginDispatch(Action<T> action) {
        // Cleared first so flags from the previous action never carry over.
        inProgress.clear();
        completed.clear();
        for (Map.Entry<String, Store> entry : stores.entrySet()) {
            Store store = entry.getValue();
            inProgress.put(store, false);
            completed.put(store, false);
        }
        currentAction = action;
        dispatching = true;
    }

    private void endDispatch() {
        currentAction = null;
        dispatching = false;
    }

    private void invokeStore(Store store) {
        // Marked as started before invoking, so a waitFor that leads back to this store during its
        // own handler is detected as circular.
        inProgress.put(store, true);
        ((DispatchTarget) store).invokeAction(currentAction);
        completed.put(store, true);
    }
}
