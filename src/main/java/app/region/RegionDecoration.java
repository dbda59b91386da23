/*
 * Draws dividers and section headers for the region list. It expects a leading row at position 0,
 * the common regions at positions 1 through commonRegions.size(), and then the remaining regions,
 * grouped by their init field. getItemOffsets reserves headerHeight above each row that starts a
 * section, and onDraw paints a divider under every child plus the header text in that space.
 * onDrawOver then paints a sticky header at the top, pushed upward as the next section's first row
 * arrives. Offsets and drawing repeat the same position rules, so a change to one must be mirrored
 * in the other.
 */
package app.region;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import java.util.List;

public class RegionDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private List<Region> regions;
    private List<Region> commonRegions;
    private Paint paint;
    private Rect textBounds;
    /**
     * Space reserved above a section's first row: 20dp padding plus the text size. That is 34dp
     * normally, or 41dp in large-text mode.
     */
    private int headerHeight;
    private int topPadding;
    /**
     * Serves as the text's x offset and, divided by 4, as a downward nudge of the baseline.
     */
    private float margin;
    /**
     * Filled with the theme's title color, the same color onDrawOver uses for the sticky header
     * background.
     */
    private Drawable divider;
    /**
     * Header text color, taken from the theme's divider color.
     */
    private int textColor;
    private int textSize;
    private boolean isDark;

    public RegionDecoration(Context context, List<Region> regions,List<Region> commonRegions,boolean isDark) {
        this.context = context;
        ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
        textColor = StringUtils.parseColor(colorTheme.dividerColor);
        this.regions = regions;
        this.commonRegions = commonRegions;
        this.margin = context.getResources().getDimension(R.dimen.psdk_area_selected_margin_left);
        paint = new Paint();
        textBounds = new Rect();
        topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        int textSizeSp = EditTextStyler.isLargeTextEnabled() ? 21 : 14;
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeSp, context.getResources().getDisplayMetrics());
        headerHeight = topPadding + textSize;
        String color = isDark ? colorTheme.titleOnDarkColor : colorTheme.titleColor;
        divider = new ColorDrawable(StringUtils.parseColor(color));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        this.isDark = isDark;
    }

    private void drawHeader(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position) {
        paint.setColor(textColor);
        // Position 1 always shows the common-region title instead of its own init value.
        String text = regions.get(position).init;
        if(position == 1){
            text = context.getResources().getString(R.string.psdk_phone_register_common_region);
        }
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // The baseline sits at the row's top edge (less its top margin) plus margin/4, near the
        // bottom of the space reserved by getItemOffsets.
        c.drawText(text, margin, (float) child.getTop() - params.topMargin + margin / 4f, paint);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();
        // Position 0 and positions past the list's end get no extra space.
        if(regions == null || regions.isEmpty() || position > regions.size() - 1 || position<=0){
            return;
        }
        //只有在首个item或者对应item与上一个item不属于同一个拼音的时候才绘制
        if(position == 1){
            // Position 1 opens the common-region section.
            outRect.set(0,headerHeight,0,0);
        }else if(position >= commonRegions.size() + 1){
            // The first row after the common regions always starts a section; later rows start one
            // only when their init differs from the previous row's. Example: with 3 common
            // regions, position 4 always gets a header, and position 5 gets one only if its init
            // differs from position 4's.
            if(position ==  commonRegions.size() + 1){
                outRect.set(0,headerHeight,0,0);
            }else if(regions.get(position).init != null && !regions.get(position).init.equals(regions.get(position - 1).init)) {
                outRect.set(0, headerHeight, 0, 0);
            }
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider hangs directly below each child, outside its bottom margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            int position = params.getViewLayoutPosition();
            // Unlike getItemOffsets, out-of-range positions still get a divider here; only the
            // header is skipped.
            if(regions == null || regions.isEmpty() || position > regions.size() -1 || position < 1){
                continue;
            }
            if(position == 1){
                drawHeader(c,left,right,child,params,position);
            }else if(position >= commonRegions.size() + 1){
                if(position ==  commonRegions.size() + 1){
                    drawHeader(c,left,right,child,params,position);
                }else if(regions.get(position).init != null && !regions.get(position).init.equals(regions.get(position - 1).init)) {
                    drawHeader(c,left,right,child,params,position);
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Requires a LinearLayoutManager; any other layout manager fails this cast.
        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
        // 获取可见范围内的第一个view
        int position = manager.findFirstVisibleItemPosition();
        // headerCount is 1, so no sticky header is drawn while position 0 is the first visible
        // row.
        if(regions == null || regions.isEmpty() || position > regions.size() -1 || position < headerCount()){
            return;
        }
        String tag = regions.get(position).init;
        View child = parent.findViewHolderForLayoutPosition(position).itemView;

        boolean flag  = false;
        // The header is pushed up only when the next row starts a new section: either the first
        // visible row is the last common region, or its init differs from the next row's. Example:
        // headerHeight 100, child top -60 and height 120 give a bottom of 60, which is less than
        // 100, so the canvas shifts by -40.
        if (position + 1 < regions.size() && position >= commonRegions.size()) {
            if (position == commonRegions.size() || (!StringUtils.isEmpty(tag) && !tag.equals(regions.get(position + 1).init))) {
                // 当第一个view的底部小于header高度时，平移画布，所以top可能为负数
                if (child.getHeight() + child.getTop() < headerHeight) {
                    // Saved so that the translation is undone after drawing.
                    c.save();// 保存画布当前的状态
                    flag = true;
                    c.translate(0, child.getHeight() + child.getTop() - headerHeight);
                }
            }
        }
        ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
        String color = isDark ? colorTheme.titleOnDarkColor : colorTheme.titleColor;
        paint.setColor(StringUtils.parseColor(color));
        // The background spans the padded width of the list and is headerHeight tall.
        c.drawRect(parent.getPaddingLeft(),
                parent.getPaddingTop(), parent.getRight()-parent.getPaddingRight(),
                parent.getPaddingTop() + headerHeight, paint);
        paint.setColor(textColor);
        // While any common region is the first visible row, the sticky header shows the
        // common-region title.
        if(position < commonRegions.size() + 1){
            tag = context.getResources().getString(R.string.psdk_phone_register_common_region);
        }
        paint.getTextBounds(tag, 0, tag.length(), textBounds);
        // Simplifies to paddingTop + headerHeight/2 + textHeight/2 + margin/4. Example:
        // headerHeight 100, text height 30 and margin 40 put the baseline 75 below the top
        // padding.
        c.drawText(tag, margin, (float) parent.getPaddingTop()+headerHeight +margin/4f - (headerHeight / 2f - textBounds.height() / 2f), paint);
        if (flag){
            c.restore();// 恢复画布到之前保存的状态
        }
    }

    /**
     * Number of leading rows that never get the sticky header.
     */
    private int headerCount(){
        return 1;
    }
}
