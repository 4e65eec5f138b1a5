/*
 * Carries one action to the dispatcher. FluxStore matches its type string against handler names,
 * and it can hold an optional payload or error. All three values are set once at construction.
 */
package android.jalsavel.y2k17.flux;

public class Action<T> {
    private String type;
    private T payload;
    private Exception error;

    public Action(String type) {
        this(type, null, null);
    }

    public Action(String type, T payload) {
        this(type, payload, null);
    }

    public Action(String type, Exception error) {
        this(type, null, error);
    }

    /**
     * The shorter constructors pass null for whichever of payload or error they leave out.
     */
    public Action(String type, T payload, Exception error) {
        this.type = type;
        this.payload = payload;
        this.error = error;
    }

    public String getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }

    public Exception getError() {
        return error;
    }
}
