/*
 * Stand-in for MPAndroidChart v3 (not served here): a chart renderer. It keeps what the app gives
 * it and draws nothing; only the members the app calls.
 */
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;
    private final Object data;

    public Entry(float y, Object data) {
        this.y = y;
        this.data = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
