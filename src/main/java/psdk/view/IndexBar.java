/*
 * Vertical letter index drawn beside a region list. setmSourceDatas supplies the regions, marks
 * where the letter-sorted part begins (just after the last hot region) and sets the letters to
 * draw. onDraw spaces the letters evenly over the view's height. A touch maps its y to a letter,
 * shows that letter in the optional hint view and scrolls the optional layout manager to
 * getPosition's result.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside the region list. Touching a letter shows it in the hint view and
 * scrolls the list to the first region of the letter-sorted part (after the local and hot ones).
 */
public class IndexBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private List<Region> regions = new ArrayList<>();
    private int sortedStart;
    private boolean lite;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 dp converted to pixels, so the letter size follows screen density.
        paint.setTextSize(StringUtils.dpToPxInContext(context, 11));
    }

    public IndexBar setIsLite(boolean lite) {
        this.lite = lite;
        return this;
    }

    public IndexBar setmPressedShowTextView(TextView view) {
        pressedShowTextView = view;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
        return this;
    }

    /**
     * regions is the whole shown list, hotRegions the hot ones inside it (the sorted part begins
     * after the last of them), indexLetters the letters to offer.
     */
    public void setmSourceDatas(List<Region> regions, List<Region> hotRegions, List<String> indexLetters) {
        // A null list becomes empty, so getPosition then always returns -1.
        this.regions = regions != null ? regions : new ArrayList<Region>();
        sortedStart = 0;
        if (hotRegions != null && !hotRegions.isEmpty()) {
            // lastIndexOf compares with equals. For regions [local, hotA, hotB, Albania, …] and
            // hot regions [hotA, hotB], sortedStart is 3. If the last hot region is missing, -1 +
            // 1 gives 0 and the whole list is searched.
            sortedStart = this.regions.lastIndexOf(hotRegions.get(hotRegions.size() - 1)) + 1;
        }
        letters.clear();
        if (indexLetters != null) {
            letters.addAll(indexLetters);
        }
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        paint.setColor(StringUtils.parseColor(ThemeManager.getInstance().getTheme().secondaryTextColor));
        // Each letter gets an equal slot; a height of 260 px with 26 letters gives 10 px slots.
        float slot = (float) getHeight() / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            // Subtracting half of ascent (negative) plus descent centers each glyph in its slot:
            // with slot 10, i 0, ascent -8 and descent 2, the baseline is 0 + 5 + 3 = 8.
            float baseline = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps y in proportion to the height: with height 260 and 26 letters, y 125 gives
                // 12.5, truncated to 12.
                int index = (int) (event.getY() / getHeight() * letters.size());
                // Clamped because a drag can leave the view, giving a negative y or one at or past
                // the height.
                index = Math.max(0, Math.min(letters.size() - 1, index));
                String letter = letters.get(index);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setText(letter);
                    pressedShowTextView.setVisibility(VISIBLE);
                }
                // A letter with no region in the sorted part gives -1, and the list stays where it
                // is.
                int position = getPosition(letter);
                if (position >= 0 && layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
                return true;
            // Any other action, such as up or cancel, hides the hint; the event is still consumed.
            default:
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(GONE);
                }
                return true;
        }
    }

    /** The first region of the sorted part under this letter, or -1. */
    public int getPosition(String letter) {
        // Starts at sortedStart, so local and hot regions with the same initial are never chosen.
        for (int i = sortedStart; i < regions.size(); i++) {
            Region region = regions.get(i);
            // Null regions are skipped; the letter must equal the region's init exactly.
            if (region != null && letter.equals(region.init)) {
                return i;
            }
        }
        return -1;
    }
}
