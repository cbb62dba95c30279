package com.mitavik.crimeapp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons drawn as one segmented control: the checked option is filled with the
 * tint colour, the others show their text in it.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int tintColor) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                StateListDrawable background = new StateListDrawable();
                background.addState(states[0], new ColorDrawable(tintColor));
                background.addState(states[1], new ColorDrawable(Color.TRANSPARENT));
                child.setBackground(background);
                ((RadioButton) child).setTextColor(new ColorStateList(states, new int[]{Color.WHITE, tintColor}));
            }
        }
    }
}
