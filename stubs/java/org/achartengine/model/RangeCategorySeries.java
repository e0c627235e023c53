// Stand-in for achartengine's RangeCategorySeries (no registry serves achartengine): a list of
// minimum and maximum pairs.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class RangeCategorySeries {
    private final String mTitle;
    private final List<double[]> mRanges = new ArrayList<double[]>();

    public RangeCategorySeries(String title) {
        mTitle = title;
    }

    public void add(double minValue, double maxValue) {
        mRanges.add(new double[] {minValue, maxValue});
    }

    public void clear() {
        mRanges.clear();
    }

    /** Two points for range k, both at x = k + 1: the minimum, then the maximum. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle);
        for (int k = 0; k < mRanges.size(); k++) {
            series.add(k + 1, mRanges.get(k)[0]);
            series.add(k + 1, mRanges.get(k)[1]);
        }
        return series;
    }
}
