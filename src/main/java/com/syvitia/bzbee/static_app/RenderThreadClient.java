package com.syvitia.bzbee.static_app;

/**
 * The render side of the game thread. Rendering is done by the native game on its surface, so no
 * transition ever stops the game thread from here: it steps until it is deactivated or quit.
 */
public class RenderThreadClient {

    /**
     * Returns whether the game thread stays active after a step.
     */
    public static boolean handleTransition() {
        return true;
    }
}
