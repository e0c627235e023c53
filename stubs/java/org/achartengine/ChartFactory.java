// Stand-in for achartengine's ChartFactory (no registry serves achartengine).
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    /** Each series pairs by index with a series renderer and a chart type, so the counts must agree. */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        if (dataset.getSeriesCount() != types.length || renderer.getSeriesRendererCount() != types.length) {
            throw new IllegalArgumentException("The dataset, its renderers and the types must have the same count");
        }
        return new GraphicalView(context, dataset, renderer);
    }
}
