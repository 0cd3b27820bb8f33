/*
 * Builds a round pink button, SIZE dp square, with the given view filling it inside 14 dp of
 * padding. The constructor adds the button to the activity's content frame at the bottom end
 * corner, so each button is attached once, when it is made. The Builder only collects the activity
 * and the content view for the constructor, so build() is also the step that attaches the button.
 * FloatingActionMenu reuses SIZE and MARGIN to place its menu just above it.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A round button holding one view, shown over the activity's content at its bottom-right corner.
 */
public class FloatingActionButton extends FrameLayout {
    /** The button's size and its margin from the corner, in dp. */
    public static final int SIZE = 56;
    public static final int MARGIN = 16;

    public FloatingActionButton(Activity activity, View contentView) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(0xFFE91E63);
        setBackground(circle);
        setClickable(true);
        // Dp values are multiplied by the density and truncated; at density 2.0 the padding is 28
        // px and the button 112 px square.
        int padding = (int) (14 * density);
        setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // These params place the button in the content frame, not its own children; the MARGIN gap
        // keeps it off the screen edges.
        LayoutParams params = new LayoutParams((int) (SIZE * density), (int) (SIZE * density),
                Gravity.BOTTOM | Gravity.END);
        int margin = (int) (MARGIN * density);
        params.setMargins(margin, margin, margin, margin);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(activity, contentView);
        }
    }
}
