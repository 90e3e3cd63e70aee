package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stands in for the BadgeView library's QBadgeView (q.rorbin:badgeview, not served): draws the
 * badge number at the top end corner of the view it is bound to, in that view's overlay. 0 shows
 * nothing, a negative number a dot, more than 99 "99+".
 */
public class QBadgeView extends View implements Badge {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BadgeDrawable badgeDrawable = new BadgeDrawable();
    private final View.OnLayoutChangeListener layoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    badgeDrawable.setBounds(0, 0, right - left, bottom - top);
    private int badgeNumber;
    private float gravityOffsetX;
    private float gravityOffsetY;
    private View targetView;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is taken in dp, so the font scale setting is ignored, unlike the library,
        // whose default of 11 is in sp.
        textPaint.setTextSize(dp(11));
        gravityOffsetX = dp(1);
        gravityOffsetY = dp(1);
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        badgeDrawable.invalidateSelf();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        gravityOffsetX = isDpValue ? dp(offsetX) : offsetX;
        gravityOffsetY = isDpValue ? dp(offsetY) : offsetY;
        badgeDrawable.invalidateSelf();
        return this;
    }

    /**
     * Draws in the target's ViewOverlay and leaves the view tree as it is, where the library moves
     * the target into a new container in its parent.
     */
    @Override
    public Badge bindTarget(View view) {
        if (targetView != null) {
            targetView.getOverlay().remove(badgeDrawable);
            targetView.removeOnLayoutChangeListener(layoutListener);
        }
        targetView = view;
        badgeDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
        view.getOverlay().add(badgeDrawable);
        view.addOnLayoutChangeListener(layoutListener);
        return this;
    }

    @Override
    public Badge setOnDragStateChangedListener(OnDragStateChangedListener l) {
        // Dragging the badge away is not offered, so there is no drag state to report.
        return this;
    }

    /**
     * animate is ignored and the badge just clears, whereas the library can play a burst animation
     * before hiding.
     */
    @Override
    public void hide(boolean animate) {
        setBadgeNumber(0);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private class BadgeDrawable extends Drawable {

        private final RectF badgeRect = new RectF();

        @Override
        public void draw(Canvas canvas) {
            if (badgeNumber == 0) {
                return;
            }
            float right = getBounds().width() - gravityOffsetX;
            float top = gravityOffsetY;
            if (badgeNumber < 0) {
                float radius = dp(4);
                canvas.drawCircle(right - radius, top + radius, radius, backgroundPaint);
                return;
            }
            String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float height = metrics.descent - metrics.ascent + dp(4);
            float width = Math.max(height, textPaint.measureText(text) + dp(8));
            badgeRect.set(right - width, top, right, top + height);
            canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
            canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            backgroundPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            backgroundPaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
