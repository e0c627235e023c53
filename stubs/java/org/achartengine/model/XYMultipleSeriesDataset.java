// Stand-in for achartengine's XYMultipleSeriesDataset (no registry serves achartengine): an ordered
// list of series.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public void addSeries(int index, XYSeries series) {
        mSeries.add(index, series);
    }

    public void removeSeries(int index) {
        mSeries.remove(index);
    }

    public void clear() {
        mSeries.clear();
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
