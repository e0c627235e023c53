// Stand-in for achartengine's XYSeriesRenderer (no registry serves achartengine): how one series is
// drawn.
package org.achartengine.renderer;

/**
 * Unlike achartengine's class, this stub extends no SimpleSeriesRenderer and has no getters.
 */
public class XYSeriesRenderer {
    private int mColor;
    private float mLineWidth = 1;

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }
}
