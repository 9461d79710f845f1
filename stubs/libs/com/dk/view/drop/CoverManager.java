/* Stand-in for the com.dk.view.drop library's CoverManager (a drag-to-dismiss badge UI library not served by any
   registry): only the members this app calls. Holds the settings that every WaterDrop follows while being dragged. */
package com.dk.view.drop;

import android.app.Activity;
import android.content.Context;

public class CoverManager {

    private static CoverManager instance;

    private float density = 1f;
    private int maxDragDistance = 100; // dp
    private int explosionTime = 150;   // ms

    private CoverManager() {
    }

    public static synchronized CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    /** 记下屏幕密度（拖动距离按 dp 计）。 */
    public void init(Activity activity) {
        if (activity != null) {
            density = activity.getResources().getDisplayMetrics().density;
        }
    }

    /** 松手时离原位超过这个距离（dp）就让水滴消失。 */
    public void setMaxDragDistance(int dp) {
        maxDragDistance = Math.max(0, dp);
    }

    /** 消失动画的时长（毫秒）。 */
    public void setExplosionTime(int ms) {
        explosionTime = Math.max(0, ms);
    }

    float maxDragDistancePx(Context context) {
        float d = context != null ? context.getResources().getDisplayMetrics().density : density;
        return maxDragDistance * d;
    }

    int explosionTime() {
        return explosionTime;
    }
}
