package android.jalsavel.y2k17.flux;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base store. Methods annotated with BindFlxAction are found once, when the store is constructed.
 * Each is then called by reflection when an action of the matching type arrives.
 */
public abstract class FluxStore implements Dispatcher.DispatchTarget, Store {
    protected EventEmitter eventEmitter;

    private Dispatcher dispatcher;
    private Map<String, Method> actionHandlers = new HashMap<>();

    public FluxStore() {
        // Runs in the base constructor, before subclass fields are set. Only reflection is used
        // here, so those fields are not needed yet.
        cacheActionHandlers();
    }

    /**
     * The invokeAction method is called only by the Dispatcher class.
     * Do NOT call this method yourself.
     */
    @Override
    public <T> void invokeAction(Action<T> action) {
        // Action types with no bound handler are ignored. The hooks below are not called for them
        // either.
        Method method = actionHandlers.get(action.getType());
        if (method == null) return;

        willHandleAction(action);
        try {
            method.invoke(this, action);
        } catch (Exception e) {
            // A handler exception is rethrown unchecked, so didHandleAction is skipped for that
            // action.
            throw new RuntimeException("Invoke method " + action.getType() + " error", e);
        }
        didHandleAction(action);
    }

    @Override
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public EventEmitter getEventEmitter() {
        // Each store lazily gets its own emitter, separate from EventEmitterImpl.getInstance().
        if (eventEmitter == null) {
            eventEmitter = new EventEmitterImpl();
        }
        return eventEmitter;
    }

    protected <T> void willHandleAction(Action<T> action) {

    }

    protected <T> void didHandleAction(Action<T> action) {

    }

    private void cacheActionHandlers() {
        Class clazz = getClass();
        // getDeclaredMethods sees only methods declared on the concrete class, not inherited ones.
        // invoke without setAccessible needs handlers to be public, so only public ones are taken
        // (an instrumenting test runner adds a private copy of each). If two handlers share an
        // actionName, one overwrites the other.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (Modifier.isPublic(method.getModifiers()) && method.isAnnotationPresent(BindFlxAction.class)) {
                String actionName = method.getAnnotation(BindFlxAction.class).actionName();
                actionHandlers.put(actionName, method);
            }
        }
    }
}
