/*
 * Walks a view hierarchy depth-first and calls apply() on each view that implements Applicable,
 * handling children before their parent. It also keeps a static nesting counter that decides
 * whether fadeInView acts.
 */
package app.ui.viewtree;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utility class that calls apply() on every Applicable view of a view tree.
 */
public class ViewTreeApplier {
    /**
     * Shared by all callers and never reset automatically; only resetNesting clears it.
     */
    private static int nestingDepth;

    /**
     * Post-order walk: for a group G with children A and B, apply runs on A, then B, then G.
     */
    private static void applyRecursively(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int x = 0; x < viewGroup.getChildCount(); x++) {
                applyRecursively(viewGroup.getChildAt(x));
            }
        }
        if (view instanceof Applicable) {
            ((Applicable) view).apply();
        }
    }

    public static void prepareGroup(final ViewGroup view) {
    }

    public static void enterNesting() {
        nestingDepth++;
    }

    public static void resetNesting() {
        nestingDepth = 0;
    }

    /**
     * Acts only when depth is exactly 1, that is after resetNesting and one enterNesting. It hides
     * the view at once, then after 333 ms fades it to full opacity over 300 ms.
     */
    public static void fadeInView(final View view) {
        if (nestingDepth != 1) {
            return;
        }
        view.setAlpha(0f);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.animate().setDuration(300).alpha(1f);
            }
        }, 333);
    }

    public static void applyToActivity(Activity activity) {
        // walk every view of the activity's window
        applyRecursively(activity.getWindow().getDecorView());
    }

    public static void applyToView(View view) {
        applyRecursively(view);
    }
}
