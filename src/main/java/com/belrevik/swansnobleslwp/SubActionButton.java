/*
 * Builds a horizontal row holding the given icon at 32 dp square, followed by white 16 sp text, on
 * a solid background colour, centred vertically. It is clickable so that it can take its own
 * listener. AppTest reads the label as child 1.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the floating action menu: an icon and its text.
 */
public class SubActionButton extends LinearLayout {
    public SubActionButton(Activity activity, View contentView, String text) {
        super(activity);
        // Every size derives from this 8 dp unit: at density 2.0 the padding is 16 px, the right
        // padding 32 px and the icon 64×64 px.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding * 2, padding);
        setBackgroundColor(0xFF303F9F);
        setClickable(true);
        addView(contentView, new LayoutParams(padding * 4, padding * 4));
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
    }

    /**
     * Each build() makes a new button from the content view and text set last, so one builder
     * serves every item.
     */
    public static class Builder {
        private final Activity activity;
        private View contentView;
        private String text;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * A null text shows as an empty label.
         */
        public SubActionButton build() {
            return new SubActionButton(activity, contentView, text);
        }
    }
}
