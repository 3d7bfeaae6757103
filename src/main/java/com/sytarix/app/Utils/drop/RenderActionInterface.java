package com.sytarix.app.Utils.drop;

/**
 * Callbacks fired when a render action starts and when it stops.
 */
public interface RenderActionInterface {

    /**
     * action(render) start
     */
    void actionStart();

    /**
     * action(render) stop
     */
    void actionStop();
}
