/*
 * Adds 25dp of right-hand spacing after each RecyclerView item except the last.
 */
package app.account.login.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.base.util.StringUtils;

public class IconSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Requires an attached adapter; with 5 items, positions 0 to 3 get the gap and position 4
        // gets none.
        final int itemCount = parent.getAdapter().getItemCount();
        // no spacing after the last item
        if (parent.getChildAdapterPosition(view) == itemCount - 1) {
            return;
        }
        final int spacing = StringUtils.dpToPx(25);
        outRect.right = spacing;
    }
}
