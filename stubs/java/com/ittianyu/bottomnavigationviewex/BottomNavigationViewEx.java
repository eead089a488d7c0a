// Stand-in for BottomNavigationViewEx (com.ittianyu; not served on Maven Central).
// A design-library BottomNavigationView with the extra setters the app calls. Item height, icon top
// margin and the item animation live in private fields of the design library's menu and item views
// (28.0.0), so those three are set by reflection; the rest goes through public design-library API.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.transition.TransitionSet;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemCount() {
        return getMenu().size();
    }

    public int getMenuItemPosition(MenuItem item) {
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public BottomNavigationItemView getBottomNavigationItemView(int position) {
        return (BottomNavigationItemView) getMenuView().getChildAt(position);
    }

    /** A page shown by the pager checks the item at the same position. */
    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position >= 0 && position < getMenu().size()) {
                    getMenu().getItem(position).setChecked(true);
                }
            }
        });
    }

    /** Turns the item transition off (0 ms) or back to the design library's own 115 ms. */
    public void enableAnimation(boolean enable) {
        TransitionSet transitionSet = (TransitionSet) readField(getMenuView(), "set");
        transitionSet.setDuration(enable ? 115L : 0L);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void setTextVisibility(boolean visible) {
        setLabelVisibilityMode(visible ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /** Width and height of every item icon, in dp. */
    public void setIconSize(int width, int height) {
        int widthPx = dpToPx(width);
        int heightPx = dpToPx(height);
        for (int i = 0; i < getMenuView().getChildCount(); i++) {
            ImageView icon = findIcon(getBottomNavigationItemView(i));
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = widthPx;
            params.height = heightPx;
            icon.setLayoutParams(params);
        }
    }

    /** Height of the items, in px. */
    public void setItemHeight(int height) {
        writeField(getMenuView(), "itemHeight", height);
        getMenuView().requestLayout();
    }

    /** Distance from the top of each item to its icon, in px. */
    public void setIconsMarginTop(int marginTop) {
        for (int i = 0; i < getMenuView().getChildCount(); i++) {
            BottomNavigationItemView itemView = getBottomNavigationItemView(i);
            writeField(itemView, "defaultMargin", marginTop);
            // setChecked lays the icon out again with the item's margin.
            itemView.setChecked(itemView.getItemData().isChecked());
        }
    }

    private BottomNavigationMenuView getMenuView() {
        return (BottomNavigationMenuView) getChildAt(0);
    }

    private static ImageView findIcon(BottomNavigationItemView itemView) {
        for (int i = 0; i < itemView.getChildCount(); i++) {
            View child = itemView.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        throw new IllegalStateException("no icon in " + itemView);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static Object readField(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeField(Object target, String name, int value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
