// Stand-in for achartengine's XYSeries (no registry serves achartengine): keeps its points in the
// order added and measures them. A Double.MAX_VALUE value is "no value" and counts in no minimum or
// maximum.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    /**
     * The title and scale number are stored but never read back: unlike achartengine's XYSeries,
     * this stub has no getTitle or getScaleNumber.
     */
    private final String mTitle;
    private final int mScaleNumber;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
    }

    public void add(double x, double y) {
        mPoints.add(new double[] {x, y});
    }

    public void clear() {
        mPoints.clear();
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
        return extreme(0, -1);
    }

    public double getMaxX() {
        return extreme(0, 1);
    }

    public double getMinY() {
        return extreme(1, -1);
    }

    public double getMaxY() {
        return extreme(1, 1);
    }

    /** The largest (sign 1) or smallest (sign -1) x (axis 0) or y (axis 1) with a value. */
    private double extreme(int axis, int sign) {
        double result = -sign * Double.MAX_VALUE;
        for (double[] point : mPoints) {
            if (point[1] != Double.MAX_VALUE && point[axis] * sign > result * sign) {
                result = point[axis];
            }
        }
        return result;
    }
}
