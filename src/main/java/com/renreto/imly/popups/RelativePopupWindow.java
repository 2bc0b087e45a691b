package com.renreto.imly.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow() {
        super();
    }

    public RelativePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param anchor           the view on which to pin the popup window.
     */
    public void showAtAnchor(View anchor, int vertPos, int horizPos) {
        showAtAnchorWithOffset(anchor, vertPos, horizPos, 0, 0);
    }

    /**
     * @param anchor           the view on which to pin the popup window.
     * @param horizontalOffset A horizontal offset from the anchor in pixels.
     * @param verticalOffset   A vertical offset from the anchor in pixels.
     */
    public void showAtAnchorWithOffset(View anchor, int vertPos, int horizPos, int horizontalOffset, int verticalOffset) {
        showAtAnchorWithClipping(anchor, vertPos, horizPos, horizontalOffset, verticalOffset, true);
    }

    /**
     * @param anchor           the view on which to pin the popup window.
     * @param xOffset A horizontal offset from the anchor in pixels.
     * @param yOffset   A vertical offset from the anchor in pixels.
     */
    public void showAtAnchorWithClipping(View anchor, int vertPos, int horizPos, int xOffset, int yOffset, boolean clipping) {
        setClippingEnabled(clipping);
        View contentView = getContentView();
        contentView.measure(toMeasureSpec(getWidth()), toMeasureSpec(getHeight()));
        int windowWidth = contentView.getMeasuredWidth();
        int windowHeight = contentView.getMeasuredHeight();
        if (!clipping) {
            int[] anchorPos = {0, 0};
            anchor.getLocationInWindow(anchorPos);
            xOffset += anchorPos[0];
            yOffset += (anchorPos[1] + anchor.getHeight());
        }

        // Position popup vertically; the base position is just below the anchor
        switch (vertPos) {
            case 0: // centered on the anchor
                yOffset -= (windowHeight / 2 + anchor.getHeight() / 2);
                break;
            case 1: // above the anchor
                yOffset -= windowHeight + anchor.getHeight();
                break;
            case 3: // top edges aligned
                yOffset -= anchor.getHeight();
                break;
            case 4: // bottom edges aligned
                yOffset -= windowHeight;
                break;
        }

        // Position popup horizontally; the base position is the anchor's left edge
        switch (horizPos) {
            case 0: // centered on the anchor
                xOffset += anchor.getWidth() / 2 - windowWidth / 2;
                break;
            case 2: // right of the anchor
                xOffset += anchor.getWidth();
                break;
            case 1: // left of the anchor
                xOffset -= windowWidth;
                break;
            case 4: // right edges aligned
                xOffset -= windowWidth - anchor.getWidth();
                break;
        }

        if (clipping) {
            PopupWindowCompat.showAsDropDown(
                    this, anchor, xOffset, yOffset, Gravity.NO_GRAVITY);
        } else {
            showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
        }
    }

    public static int toMeasureSpec(int layoutParam) {
        final int mode = getMeasureMode(layoutParam);
        final int size = View.MeasureSpec.getSize(layoutParam);
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    public static int getMeasureMode(int layoutParam) {
        switch (layoutParam) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                return View.MeasureSpec.EXACTLY;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                return View.MeasureSpec.UNSPECIFIED;
        }
        return View.MeasureSpec.EXACTLY;
    }
}
