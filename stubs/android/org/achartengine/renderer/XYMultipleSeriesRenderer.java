/*
 * Stand-in for AChartEngine, which no registry serves: only the members that TrackStatsActivity
 * calls. GraphicalView draws the series it is given as a line with its points, nothing more.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the drawing uses: the y axis range, the point size and the series renderers. The
 * label, colour and scrolling settings draw nothing here and are not kept.
 */
public class XYMultipleSeriesRenderer {

    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private double mYAxisMin;
    private double mYAxisMax;
    private float mPointSize = 3;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setInScroll(boolean inScroll) {
    }

    public void setAntialiasing(boolean antialiasing) {
    }

    public void setMarginsColor(int color) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setYLabelsPadding(float padding) {
    }

    public void setLabelsColor(int color) {
    }

    public void setAxesColor(int color) {
    }

    public void setXLabelsAngle(float angle) {
    }

    public void setXLabels(int labels) {
    }

    public void clearXTextLabels() {
    }

    public void addXTextLabel(double x, String text) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }
}
