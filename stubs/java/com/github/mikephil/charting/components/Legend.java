/*
 * Stand-in for MPAndroidChart v3 (not served here): a chart renderer. It keeps what the app gives
 * it and draws nothing; only the members the app calls.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { BELOW_CHART_CENTER }

    public enum LegendForm { CIRCLE }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public void setPosition(LegendPosition position) {
    }

    public void setForm(LegendForm form) {
    }

    public void setDirection(LegendDirection direction) {
    }

    public void setFormSize(float size) {
    }

    public void setFormToTextSpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setTextSize(float size) {
    }
}
