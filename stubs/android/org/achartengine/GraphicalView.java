/*
 * Stand-in for AChartEngine, which no registry serves: only the members that TrackStatsActivity
 * calls. GraphicalView draws the series it is given as a line with its points, nothing more.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The public AChartEngine GraphicalView is built from a chart object that does its own
     * drawing; this stub takes the dataset and renderer directly and draws them itself.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = mRenderer.getPointSize();
        float width = getWidth() - 2 * radius;
        float height = getHeight() - 2 * radius;
        double yRange = Math.max(1, mRenderer.getYAxisMax() - mRenderer.getYAxisMin());
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s);
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
            double xRange = Math.max(1, series.getMaxX() - series.getMinX());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = radius + (float) ((series.getX(i) - series.getMinX()) / xRange * width);
                float y = radius + height - (float) ((series.getY(i) - mRenderer.getYAxisMin()) / yRange * height);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }
                canvas.drawCircle(x, y, radius, mPaint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
