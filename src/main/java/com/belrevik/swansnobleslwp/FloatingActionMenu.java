/*
 * Stacks the given sub-action views in a vertical LinearLayout, each 8 dp below the one before and
 * aligned to the end edge. The layout goes into the activity's content frame hidden (GONE), with a
 * bottom margin of SIZE + 2×MARGIN dp so it sits just above a FloatingActionButton placed with
 * MARGIN. A click listener set on the action button switches the layout between VISIBLE and GONE.
 * It replaces any listener the button already had, and each tap toggles the menu.
 */
package com.belrevik.swansnobleslwp;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Sub-action buttons stacked above a floating action button, in the order added. Tapping the
 * button opens the menu, tapping it again closes it.
 */
public class FloatingActionMenu {
    private final LinearLayout menuLayout;

    public FloatingActionMenu(Activity activity, View actionButton, ArrayList<View> subActionViews) {
        float density = activity.getResources().getDisplayMetrics().density;
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setGravity(Gravity.END);
        for (View subActionView : subActionViews) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) (8 * density);
            menuLayout.addView(subActionView, params);
        }
        menuLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        // At density 2.0 the side margins are 32 px and the bottom margin is (56 + 32) × 2 = 176
        // px. That clears the button's 32 px margin plus its 112 px height, leaving a 32 px gap.
        int margin = (int) (FloatingActionButton.MARGIN * density);
        params.setMargins(margin, margin, margin,
                (int) ((FloatingActionButton.SIZE + FloatingActionButton.MARGIN * 2) * density));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(menuLayout, params);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only VISIBLE counts as open, so the first tap on the initially GONE menu opens
                // it.
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The constructor only iterates this list while building, so views added after build()
         * never appear in the menu.
         */
        private final ArrayList<View> subActionViews = new ArrayList<>();
        /**
         * If attachTo was never called this stays null, and the constructor throws a
         * NullPointerException at setOnClickListener.
         */
        private View actionButton;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addSubActionView(View subActionView) {
            subActionViews.add(subActionView);
            return this;
        }

        public Builder attachTo(View actionButton) {
            this.actionButton = actionButton;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, actionButton, subActionViews);
        }
    }
}
