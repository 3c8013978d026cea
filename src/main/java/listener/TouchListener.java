/*
 * Callback with a single method, onTouched, taking and returning nothing.
 */
package listener;

public interface TouchListener {
    void onTouched();
}
