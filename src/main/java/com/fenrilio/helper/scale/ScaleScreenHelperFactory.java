/*
 * Rescales an inflated view tree from a 720 px design to the device: one factor, the system screen
 * width over 720, multiplies sizes, margins, padding and text sizes down the whole tree.
 */
package com.fenrilio.helper.scale;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 等比例分配View: sizes laid out for a 720 px wide design are scaled to the screen's width.
 */
public class ScaleScreenHelperFactory {

    private static final float DESIGN_WIDTH = 720f;

    private static class SingletonHolder {
        private static final ScaleScreenHelperFactory instance = new ScaleScreenHelperFactory();
    }

    public static ScaleScreenHelperFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Scales the view and all its descendants; returns the view it was given.
     */
    public View loadView(View view) {
        // Every call multiplies again, so each tree must pass through loadView only once; on a 320
        // px wide screen the factor is 320 / 720 ≈ 0.444.
        scale(view, Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
        return view;
    }

    private void scale(View view, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only fixed sizes scale: MATCH_PARENT and WRAP_CONTENT are negative constants and 0
            // stays 0; e.g. 90 px at 0.444 becomes (int) 40.0 = 40, with any fraction truncated.
            if (params.width > 0) {
                params.width = (int) (params.width * scale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * scale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                margin.setMargins((int) (margin.leftMargin * scale), (int) (margin.topMargin * scale),
                        (int) (margin.rightMargin * scale), (int) (margin.bottomMargin * scale));
            }
        }
        view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the new size is set in pixels too: 36 px becomes 16 px
            // at 0.444.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), scale);
            }
        }
    }
}
