/*
 * Declares a callback that hands an implementer one integer value.
 */
package app.sprite.listener;

public interface ValueListener {
    void onValue(int value);
}
