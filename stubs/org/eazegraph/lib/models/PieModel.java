/*
 * Stand-in for EazeGraph's PieModel (org.eazegraph.lib), which no registry serves: one slice of a
 * pie chart, its legend, value and colour.
 */
package org.eazegraph.lib.models;

public class PieModel {

    private final String mLegendLabel;
    private final float mValue;
    private final int mColor;

    public PieModel(String legendLabel, float value, int color) {
        mLegendLabel = legendLabel;
        mValue = value;
        mColor = color;
    }

    public String getLegendLabel() {
        return mLegendLabel;
    }

    public float getValue() {
        return mValue;
    }

    public int getColor() {
        return mColor;
    }
}
