/*
 * Contract for objects that a game steps through update() and hands a ValueListener callback.
 */
package app.game.lawn.engine.listener;

import app.sprite.listener.ValueListener;

public interface Updatable
{
    void update();

    void setGameCallback(ValueListener gameCallback);
}
