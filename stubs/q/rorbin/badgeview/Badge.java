package q.rorbin.badgeview;

import android.view.View;

/**
 * Stands in for the BadgeView library's Badge interface (q.rorbin:badgeview, not served).
 */
public interface Badge {

    Badge setBadgeNumber(int badgeNum);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge bindTarget(View view);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener l);

    void hide(boolean animate);

    interface OnDragStateChangedListener {

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
