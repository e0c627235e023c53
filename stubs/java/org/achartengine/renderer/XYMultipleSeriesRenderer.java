// Stand-in for achartengine's XYMultipleSeriesRenderer (no registry serves achartengine): keeps the
// settings it is given, per y scale where a setter takes a scale number, and the series renderers in
// dataset order. Nothing is drawn.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Only getChartTitle and getSeriesRendererCount read anything back, while achartengine's class
 * extends DefaultRenderer and has a getter for each of these settings.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    /**
     * Axis bounds start at 0.0 for every scale in this stub, while achartengine starts each
     * scale's bounds unset, so a bound never set there is taken from the data.
     */
    private final double[] mXAxisMin;
    private final double[] mXAxisMax;
    private final double[] mYAxisMin;
    private final double[] mYAxisMax;
    private final String[] mYTitles;
    private final Paint.Align[] mYAxisAligns;
    private final int[] mYLabelsColors;
    private String mChartTitle = "";
    private float mChartTitleTextSize;
    private float mAxisTitleTextSize;
    private float mLabelsTextSize;
    private float mLegendTextSize;
    private int mMarginsColor;
    private int mBackgroundColor;
    private int mLabelsColor;
    private int mXLabelsColor;
    private int mAxesColor;
    private int mGridColor;
    private int mXLabels;
    private int[] mMargins;
    private double mBarSpacing;
    private boolean mPanEnabled = true;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private boolean mFitLegend;
    private boolean mShowAxes = true;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        mXAxisMin = new double[scaleNumber];
        mXAxisMax = new double[scaleNumber];
        mYAxisMin = new double[scaleNumber];
        mYAxisMax = new double[scaleNumber];
        mYTitles = new String[scaleNumber];
        mYAxisAligns = new Paint.Align[scaleNumber];
        mYLabelsColors = new int[scaleNumber];
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void removeAllRenderers() {
        mRenderers.clear();
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void setXAxisMin(double min, int scale) {
        mXAxisMin[scale] = min;
    }

    public void setXAxisMax(double max, int scale) {
        mXAxisMax[scale] = max;
    }

    public void setYAxisMin(double min, int scale) {
        mYAxisMin[scale] = min;
    }

    public void setYAxisMax(double max, int scale) {
        mYAxisMax[scale] = max;
    }

    public void setYTitle(String title, int scale) {
        mYTitles[scale] = title;
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
        mYAxisAligns[scale] = align;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColors[scale] = color;
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public String getChartTitle() {
        return mChartTitle;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        mAxisTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setAxesColor(int color) {
        mAxesColor = color;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setBarSpacing(double spacing) {
        mBarSpacing = spacing;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
        mZoomXEnabled = xEnabled;
        mZoomYEnabled = yEnabled;
    }

    public void setFitLegend(boolean fit) {
        mFitLegend = fit;
    }

    public void setShowAxes(boolean showAxes) {
        mShowAxes = showAxes;
    }
}
