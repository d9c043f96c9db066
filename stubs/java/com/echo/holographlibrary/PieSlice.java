/*
 * Stand-in for HoloGraphLibrary's pie slice (com.echo.holographlibrary.PieSlice), an outside library that no
 * package registry serves. One slice of a PieGraph: its colour, its current value and the value it animates to.
 */
package com.echo.holographlibrary;

import android.graphics.Color;

public class PieSlice {
    int color = Color.BLACK;
    float value;
    float goalValue;
    // The value when the running animation started.
    float oldValue;

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }
}
