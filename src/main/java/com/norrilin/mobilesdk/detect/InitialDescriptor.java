/*
 * Wraps the resource id of the app's prompt layout; a null id makes the scanning screen throw
 * IllegalArgumentException.
 */
package com.norrilin.mobilesdk.detect;

/**
 * The app's own layout for the initial "align and tap" prompt of the scanning screen.
 */
public class InitialDescriptor {
    private final Integer layoutId;

    public InitialDescriptor(Integer layoutId) {
        this.layoutId = layoutId;
    }

    public Integer getLayoutId() {
        return layoutId;
    }
}
