/*
 * Makes an ImageButton that the user drags with a finger. On release it either counts the touch as
 * a tap and fires OnCustomClickListener, or snaps toward the nearer side edge and out of 100 dp
 * bands at the top and bottom. lastMx and lastMy hold the resting position: they are refreshed
 * after each snap and tap, used to tell a tap from a drag, and restored when the window's visible
 * height changes. Screen size is re-read from display metrics on every measure.
 */
package com.melsaro.game.apiLib;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

public class MovedImageButton extends ImageButton {

    /**
     * Resting position in getX/getY terms; a release near it counts as a tap.
     */
    float lastMy = 0, lastMx = 0;
    /**
     * Starts at 0, so the first layout pass always counts as a change and moves the button to
     * lastMx/lastMy.
     */
    private int usableHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public MovedImageButton(Context context) {
        super(context);
        // Only this constructor watches layout changes, while the button is attached. Buttons
        // inflated from XML never restore their position when the visible height changes.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyRestorePosition();
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the one-argument constructor creates the listener, so the other constructors leave
        // it null.
        if (layoutListener != null) getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the tree observer drops its reference to this view.
        if (layoutListener != null) getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public MovedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovedImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this before the first layout pass, or the first restore moves the button to (0, 0).
     */
    public void initXY(int x, int y) {
        lastMx = x;
        lastMy = y;
    }

    private OnCustomClickListener customClickListener;

    public void setOnCustomClickListener(OnCustomClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    /**
     * Screen size in pixels, 0 until the first measure; the snap math reads it.
     */
    private float screenWidth;
    private float screenHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 计算出main布局可见区域可用的高度
     *
     * @return 可见区域可用的高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        // For example, a frame with top 80 and bottom 1200 gives 1120.
        return (r.bottom - r.top);
    }

    private void possiblyRestorePosition() {
        int usableHeightNow = computeUsableHeight();

        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A gap over a quarter of the root height counts as the keyboard being open, for
            // example root 2000 and visible 1400 give a gap of 600 > 500; both branches put the
            // button back at its resting position.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘打开了
                setX(lastMx);
                setY(lastMy);
            } else {
                // 键盘关闭了
                setX(lastMx);
                setY(lastMy);
            }
            // Updated only on a change, so repeated layouts at the same height leave the button
            // alone.
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Finger position at touch-down, relative to the view.
     */
    private int lastX;
    private int lastY;

    public boolean onTouchEvent(MotionEvent event) {
        // Event coordinates are relative to the view, which moves with the finger, so each move
        // shifts the view by the finger's offset from the original grab point.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int dx = x - lastX;
                int dy = y - lastY;

                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;

                // Moves the view by changing its bounds, which changes getX/getY without touching
                // translation.
                layout(left, top, right, bottom);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release within 10 px of the resting position on both axes counts as a tap, for
                // example resting at (0, 500) and released at (6, 497).
                if (Math.abs(lastMx - getX()) < 10 && Math.abs(lastMy - getY()) < 10) {
                    reAnim();
                } else {
                    // Snapping uses the finger's raw screen coordinates, not the view's position.
                    adsorbAnim(event.getRawX(), event.getRawY());
                }

                break;
            }
            default:
                break;
        }
        // super still sees every event, so normal press handling keeps running.
        return super.onTouchEvent(event);
    }

    /**
     * Saves the resting position, then fires the click: straight away if the button is fully on
     * screen, or after sliding it back when it sticks out past a side edge.
     */
    private void reAnim() {
        lastMx = getX();
        lastMy = getY();
        if (getX() < 0 || getX() > screenWidth - getWidth()) {
            // The distance to the right screen edge picks the side, with screenWidth 1080 and
            // width 100: at x -50 the distance 1130 > 540 slides it right by 50 to 0, while at x
            // 1030 the distance 50 slides it by 1080 - 1030 - 100 = -50 to 980.
            if (Math.abs(getX() - screenWidth) > screenWidth / 2) {
                animate()
                        .setDuration(400)
                        .setInterpolator(new OvershootInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshed when the slide ends, so the next tap check uses where
                                // the button landed.
                                lastMx = getX();
                                lastMy = getY();
                                if (customClickListener != null) {
                                    customClickListener.onClick(MovedImageButton.this);
                                }
                            }
                        })
                        .xBy(getWidth() / 2)
                        .start();
            } else {
                animate()
                        .setDuration(400)
                        .setInterpolator(new OvershootInterpolator())
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                lastMx = getX();
                                lastMy = getY();
                                if (customClickListener != null) {
                                    customClickListener.onClick(MovedImageButton.this);
                                }
                            }
                        })
                        .xBy(screenWidth - getX() - getWidth())
                        .start();
            }
        } else {
            lastMx = getX();
            lastMy = getY();
            if (customClickListener != null) {
                customClickListener.onClick(MovedImageButton.this);
            }
        }
    }

    /**
     * Saves the current position, then starts a vertical move if the finger is in a top or bottom
     * band and always a horizontal move to a side.
     */
    private void adsorbAnim(float x, float y) {
        lastMx = getX();
        lastMy = getY();
        // A finger within 100 dp of the screen bottom moves the button so that its bottom edge
        // sits 100 dp above the screen bottom.
        if (y >= screenHeight - MeasureUtil.dp2px(getContext(), 100)) {
            animate()
                    .setDuration(400)
                    .setInterpolator(new OvershootInterpolator())
                    .y(screenHeight - MeasureUtil.dp2px(getContext(), 100) - getHeight())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            lastMx = getX();
                            lastMy = getY();
                        }
                    })
                    .start();
        }
        // A finger within 100 dp of the top sets y to 101 dp.
        if (y <= MeasureUtil.dp2px(getContext(), 100)) {
            animate()
                    .setDuration(400)
                    .setInterpolator(new OvershootInterpolator())
                    .y(MeasureUtil.dp2px(getContext(), 101))
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            lastMx = getX();
                            lastMy = getY();
                        }
                    })
                    .start();
        }

        // The button parks half off screen, for example with screenWidth 1080 and width 100 at
        // 1030 on the right or at -50 on the left; a later tap then takes the slide-back path in
        // reAnim.
        if (x >= screenWidth / 2) {
            animate()
                    .setDuration(400)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            lastMx = getX();
                            lastMy = getY();
                        }
                    })
                    .x(screenWidth - getWidth() / 2.0F)
                    .start();
        } else {
            animate()
                    .setDuration(400)
                    .setInterpolator(new OvershootInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            lastMx = getX();
                            lastMy = getY();
                        }
                    })
                    .x(-getWidth() / 2.0F)
                    .start();
        }
    }
}
