/* Stand-in for QBadgeView's Badge interface (a badge UI library not served by any registry): only the members this app calls. */
package q.rorbin.badgeview;

import android.view.View;

/** 贴在目标视图角上的数字徽标。 */
public interface Badge {

    /** 拖动徽标的状态通知。 */
    interface OnDragStateChangedListener {
        /** 拖离足够远后松手：徽标消失。 */
        int STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }

    Badge setBadgeNumber(int number);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeBackgroundColor(int color);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View targetView);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);
}
