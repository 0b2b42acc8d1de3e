/*
 * Stand-in for AChartEngine, which no registry serves: only the members that TrackStatsActivity
 * calls. GraphicalView draws the series it is given as a line with its points, nothing more.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
