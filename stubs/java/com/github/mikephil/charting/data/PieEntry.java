/*
 * Stand-in for MPAndroidChart v3 (not served here): a chart renderer. It keeps what the app gives
 * it and draws nothing; only the members the app calls.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label, Object data) {
        super(value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
