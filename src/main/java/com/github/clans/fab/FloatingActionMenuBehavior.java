/*
 * Lifts a FloatingActionMenu out of the way of a Snackbar inside a CoordinatorLayout. Because
 * layoutDependsOn marks every Snackbar layout as a dependency, the parent calls
 * onDependentViewChanged whenever one moves. That callback works out the lift from all overlapping
 * snackbars and applies it. mTranslationY keeps the last offset applied, so unchanged offsets are
 * skipped and the size of each jump can be measured.
 */
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior {

    private float mTranslationY;

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (child instanceof FloatingActionMenu && dependency instanceof Snackbar.SnackbarLayout) {
            updateTranslation(parent, child, dependency);
        }
        // Returning false tells the parent that the child's layout was not changed, since only its
        // translation moved.
        return false;
    }

    private void updateTranslation(CoordinatorLayout parent, View child, View dependency) {
        float translationY = getTranslationY(parent, child);
        if (translationY != mTranslationY) {
            ViewCompat.animate(child).cancel();
            final int depHeight = dependency.getHeight();
            // A jump of exactly one snackbar height means a full show or hide, for example from 0
            // to -48 with a 48px snackbar, and is animated. Smaller steps, as the snackbar slides,
            // are set directly so the menu follows it.
            if (Math.abs(translationY - mTranslationY) == depHeight) {
                ViewCompat.animate(child)
                        .translationY(translationY)
                        .setListener(null);
            } else {
                ViewCompat.setTranslationY(child, translationY);
            }
            mTranslationY = translationY;
        }
    }

    private float getTranslationY(CoordinatorLayout parent, View child) {
        float minOffset = 0;
        final List<View> dependencies = parent.getDependencies(child);
        int len = dependencies.size();
        for (int i = 0; i < len; i++) {
            final View view = dependencies.get(i);
            if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
                // The offset is the translation minus the height, for example 0 - 48 = -48 when
                // fully shown, or 20 - 48 = -28 while sliding in. min keeps the largest lift, and
                // it stays 0 when nothing overlaps.
                minOffset = Math.min(minOffset, ViewCompat.getTranslationY(view) - view.getHeight());
            }
        }

        return minOffset;
    }
}
