/*
 * Stand-in for EnhancedListView (de.timroes.android.listview.EnhancedListView), an outside library that no package
 * registry serves. A small ListView: when swipe-to-dismiss is enabled, a row swiped sideways far enough is dismissed
 * through the OnDismissCallback, the Undoable it returns is kept and offered in an undo popup, and a
 * SwipeStateChangedListener hears when a swipe starts and ends.
 */
package de.timroes.android.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EnhancedListView extends ListView {

    public enum UndoStyle {
        /** One popup for the latest dismissal; a new dismissal replaces the earlier one, which can no longer be undone. */
        SINGLE_POPUP
    }

    public enum SwipeDirection {
        /** Rows can be swiped either way. */
        BOTH,
        /** Rows can only be swiped towards the start of the line (left in a left-to-right layout). */
        START
    }

    public interface OnDismissCallback {
        /**
         * Called when the row at position (among the adapter's items) was swiped away. The returned Undoable, if
         * any, is offered for undo.
         */
        Undoable onDismiss(EnhancedListView listView, int position);
    }

    public interface Undoable {
        void undo();

        /** The text shown in the undo popup. */
        String getTitle();
    }

    public interface SwipeStateChangedListener {
        void onSwipeStateChanged(boolean isSwiping);
    }

    private UndoStyle undoStyle = UndoStyle.SINGLE_POPUP;
    private int undoHideDelay = 5000;
    private int swipingLayout = View.NO_ID;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private OnDismissCallback dismissCallback;
    private SwipeStateChangedListener swipeStateListener;
    private boolean swipeEnabled;

    private final int touchSlop;
    private final int animationTime;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipingView;
    private boolean swiping;

    private final PopupWindow undoPopup;
    private final TextView undoTitle;
    private Undoable pendingUndo;
    private final Runnable hideUndoPopup = new Runnable() {
        @Override
        public void run() {
            hideUndo();
        }
    };

    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        float density = getResources().getDisplayMetrics().density;
        int gap = (int) (8 * density);
        LinearLayout popupContent = new LinearLayout(context);
        popupContent.setOrientation(LinearLayout.HORIZONTAL);
        popupContent.setGravity(Gravity.CENTER_VERTICAL);
        popupContent.setBackgroundColor(0xE0303030);
        popupContent.setPadding(2 * gap, gap, gap, gap);
        undoTitle = new TextView(context);
        undoTitle.setTextColor(Color.WHITE);
        undoTitle.setPadding(0, 0, gap, 0);
        Button undoButton = new Button(context);
        undoButton.setText("Undo");
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Undoable undoable = pendingUndo;
                hideUndo();
                undoable.undo();
            }
        });
        popupContent.addView(undoTitle);
        popupContent.addView(undoButton);
        undoPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setUndoStyle(UndoStyle undoStyle) {
        this.undoStyle = undoStyle;
    }

    /**
     * Time in milliseconds the undo popup stays after the next touch on the list.
     */
    public void setUndoHideDelay(int undoHideDelay) {
        this.undoHideDelay = undoHideDelay;
    }

    /**
     * Id of the view inside each row that moves with the finger; without it the whole row moves.
     */
    public void setSwipingLayout(int swipingLayout) {
        this.swipingLayout = swipingLayout;
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setOnSwipeStateChangedListener(SwipeStateChangedListener listener) {
        this.swipeStateListener = listener;
    }

    public void enableSwipeToDismiss() {
        swipeEnabled = true;
    }

    public void disableSwipeToDismiss() {
        swipeEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on the list starts the countdown that hides the undo popup.
                if (undoPopup.isShowing()) {
                    postDelayed(hideUndoPopup, undoHideDelay);
                }
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swipingView = null;
                // Only the adapter's rows are swiped, not header or footer views.
                if (downPosition >= getHeaderViewsCount() && downPosition < getCount() - getFooterViewsCount()) {
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    View front = row.findViewById(swipingLayout);
                    swipingView = front != null ? front : row;
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (swipingView == null) {
                    break;
                }
                float dx = ev.getX() - downX;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && isAllowedDirection(dx)) {
                    swiping = true;
                    requestDisallowInterceptTouchEvent(true);
                    // The list's own press, click and long-press handling ends here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    notifySwipeState(true);
                }
                if (swiping) {
                    if (!isAllowedDirection(dx)) {
                        dx = 0;
                    }
                    swipingView.setTranslationX(dx);
                    swipingView.setAlpha(1f - Math.min(1f, Math.abs(dx) / getWidth()));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (swiping) {
                    float dx = ev.getX() - downX;
                    boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP && isAllowedDirection(dx)
                            && Math.abs(dx) > getWidth() / 3f;
                    finishSwipe(swipingView, downPosition - getHeaderViewsCount(), dismiss, dx);
                    swiping = false;
                    swipingView = null;
                    notifySwipeState(false);
                    return true;
                }
                swipingView = null;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        hideUndo();
        super.onDetachedFromWindow();
    }

    private boolean isAllowedDirection(float dx) {
        if (swipeDirection == SwipeDirection.BOTH) {
            return true;
        }
        boolean rightToLeft = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return rightToLeft ? dx > 0 : dx < 0;
    }

    private void notifySwipeState(boolean isSwiping) {
        if (swipeStateListener != null) {
            swipeStateListener.onSwipeStateChanged(isSwiping);
        }
    }

    /**
     * Slides the row back, or out of the list and then dismisses the item.
     */
    private void finishSwipe(final View view, final int position, boolean dismiss, float dx) {
        if (!dismiss) {
            view.animate().translationX(0).alpha(1f).setDuration(animationTime);
            return;
        }
        view.animate().translationX(dx > 0 ? getWidth() : -getWidth()).alpha(0f).setDuration(animationTime)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is reused for the rows the adapter shows next.
                        view.setTranslationX(0);
                        view.setAlpha(1f);
                        Undoable undoable = dismissCallback.onDismiss(EnhancedListView.this, position);
                        if (undoable != null) {
                            showUndo(undoable);
                        }
                    }
                });
    }

    private void showUndo(Undoable undoable) {
        // SINGLE_POPUP, the only style: the latest dismissal replaces the one the popup offered before.
        pendingUndo = undoable;
        removeCallbacks(hideUndoPopup);
        undoTitle.setText(undoable.getTitle());
        if (!undoPopup.isShowing()) {
            int bottomOffset = (int) (16 * getResources().getDisplayMetrics().density);
            undoPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomOffset);
        }
    }

    private void hideUndo() {
        removeCallbacks(hideUndoPopup);
        pendingUndo = null;
        undoPopup.dismiss();
    }
}
