package com.syvitia.bzbee.static_app;

/**
 * Touch input of the game view. It keeps the activity the touches belong to.
 */
public class MultipleTouchProcessor {

    public static ActivityBase activityBase = null;
}
