/*
 * Stand-in for AChartEngine, which no registry serves: only the members that TrackStatsActivity
 * calls. GraphicalView draws the series it is given as a line with its points, nothing more.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final List<double[]> mPoints = new ArrayList<double[]>();
    private double mMinX = Double.MAX_VALUE;
    private double mMaxX = -Double.MAX_VALUE;

    public XYSeries(String title) {
    }

    public void add(double x, double y) {
        mPoints.add(new double[] {x, y});
        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }

    public double getMinX() {
        return mMinX;
    }

    public double getMaxX() {
        return mMaxX;
    }
}
