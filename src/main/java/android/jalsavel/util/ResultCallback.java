/*
 * A pair of callbacks: an untyped result on success, or a Throwable on failure.
 */
package android.jalsavel.util;

public interface ResultCallback {

	void onSuccess(Object result);

	void onFailure(Throwable exception);

}
