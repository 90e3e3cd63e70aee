package com.obralix.videodownloader.ui.custom_view;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

/**
 * BottomNavigationView that hands out the view of one menu item, e.g. as a badge target.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The menu view is the first child; its children are the item views in menu order.
     */
    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) getChildAt(0);
        return (BottomNavigationItemView) menuView.getChildAt(position);
    }
}
