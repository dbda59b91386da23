/*
 * A title bar that inflates a fixed layout of back logo, title, optional custom content and a row
 * of menu views, and configures it from XML attributes in init. A menu resource is inflated into a
 * PopupMenu's Menu, which serves only as the item store. inflateMenu turns each item into an
 * ImageView or TextView carrying the item's id, so the setMenu methods find them by menu id. A
 * click on one of those views is matched to a Menu item by its child position and handed to the
 * listener from setOnMenuItemClickListener. Right margins of visible menu views are recomputed
 * after inflateMenu and setMenuVisibility.
 */
package org.velreren.basecore.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velreren.baselib.utils.ui.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.basecore.widget.qytitlebar.R;
import org.velreren.context.QyContext;
import org.velreren.context.font.FontManager;

public class Titlebar extends RelativeLayout implements View.OnClickListener {
    private MenuItem.OnMenuItemClickListener mMenuItemListener;
    private FrameLayout mContentContainer;
    private View mDivider;
    /**
     * Pixel size for text menu items; -1 means unset, and inflateMenu applies it only when greater
     * than zero.
     */
    private int mMenuItemTextSize = -1;

    protected int mMenuItemTextColor = ContextCompat.getColor(getContext(), R.color.base_level1_CLR);

    /**
     * Typeface style for text menu items; -1 means unset, and inflateMenu applies it only when it
     * is zero or more.
     */
    private int mMenuItemTextStyle = -1;
    /**
     * Right margin given to image menu views that are not the rightmost visible one; text views
     * always get 12dp instead.
     */
    private int mMenuSpace = dp2px(6);
    protected ImageView mLogoView;
    protected TextView mTitleView;
    protected RelativeLayout mTitleLayout;
    protected LinearLayout mMenuContainer;
    protected PopupMenu mPopupMenu;

    /**
     * Set only when the tb_logo attribute supplies a drawable.
     */
    protected boolean mIsCustomLogo = false;

    public Titlebar(Context context) {
        super(context);
        init(context, null);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 初始化布局和参数
     */
    protected void init(Context context, AttributeSet attrs) {
        // Attaching to this view is what lets the findViewById calls below resolve the layout's
        // children.
        LayoutInflater.from(context).inflate(R.layout.phone_title_bar, this, true);
        mTitleLayout = (RelativeLayout) findViewById(R.id.phone_title_bar);
        mLogoView = (ImageView) findViewById(R.id.phone_title_logo);
        mTitleView = (TextView) findViewById(R.id.phone_title_text);
        mContentContainer = (FrameLayout) findViewById(R.id.phone_title_content_view);
        mMenuContainer = (LinearLayout) findViewById(R.id.phone_title_menu_container);
        mDivider = findViewById(R.id.phone_title_divider);
        // The popup is never shown here; it only supplies the Menu and MenuInflater that
        // inflateMenu fills.
        mPopupMenu = new PopupMenu(context, mMenuContainer);

        // When built from code with no attributes, setup stops here, so no back-click listener is
        // installed and the menu text fields keep their defaults.
        if (attrs == null) {
            return;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Titlebar);
        if (ta.hasValue(R.styleable.Titlebar_tb_logo)) {
            mIsCustomLogo = true;
            Drawable drawable = ta.getDrawable(R.styleable.Titlebar_tb_logo);
            mLogoView.setImageDrawable(drawable);
        }

        // homeAsUp defaults to true when the attribute is absent, so the logo finishes the
        // Activity unless XML turns this off.
        setHomeAsUp(ta.hasValue(R.styleable.Titlebar_homeAsUp) ? ta.getBoolean(R.styleable.Titlebar_homeAsUp, true) : true);

        boolean showTitle = ta.hasValue(R.styleable.Titlebar_showTitle) ? ta.getBoolean(R.styleable.Titlebar_showTitle, true) : true;
        mTitleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        if (ta.hasValue(R.styleable.Titlebar_tb_title)) {
            CharSequence title = ta.getText(R.styleable.Titlebar_tb_title);
            mTitleView.setText(title);
        }
        if (ta.hasValue(R.styleable.Titlebar_titleTextColor)) {
            int titleColor = ta.getColor(R.styleable.Titlebar_titleTextColor, ContextCompat.getColor(getContext(), R.color.color_gray_7_3));
            mTitleView.setTextColor(titleColor);
        }
        if (ta.hasValue(R.styleable.Titlebar_titleTextSize)) {
            int textSize = ta.getDimensionPixelSize(R.styleable.Titlebar_titleTextSize, dp2px(18));
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (ta.hasValue(R.styleable.Titlebar_dividerColor)) {
            int lineColor = ta.getColor(R.styleable.Titlebar_dividerColor, Color.parseColor("#e7e7e7"));
            mDivider.setBackgroundDrawable(new ColorDrawable(lineColor));
        }

        // The menu text size, color, style and spacing must be read before tb_menu is inflated
        // below, because inflateMenu reads these fields while it creates the item views.
        if (ta.hasValue(R.styleable.Titlebar_menuItemTextSize)) {
            mMenuItemTextSize = ta.getDimensionPixelSize(R.styleable.Titlebar_menuItemTextSize,
                    -1);
        }
        if (ta.hasValue(R.styleable.Titlebar_menuItemTextColor)) {
            mMenuItemTextColor = ta.getColor(R.styleable.Titlebar_menuItemTextColor, ContextCompat.getColor(getContext(), R.color.color_gray_7_6));
        }
        if (ta.hasValue(R.styleable.Titlebar_menuItemTextStyle)) {
            mMenuItemTextStyle = ta.getInt(R.styleable.Titlebar_menuItemTextStyle, -1);
        }
        if (ta.hasValue(R.styleable.Titlebar_menuSpace)) {
            mMenuSpace = ta.getDimensionPixelSize(R.styleable.Titlebar_menuSpace, dp2px(6));
        }
        if (ta.hasValue(R.styleable.Titlebar_tb_menu)) {
            inflateMenu(ta.getResourceId(R.styleable.Titlebar_tb_menu, 0));
        }

        // Runs after the title size attribute, so adjustFont's font size replaces any
        // titleTextSize from XML.
        if (ta.hasValue(R.styleable.Titlebar_adjustFont)) {
            boolean isAdjustFont = ta.getBoolean(R.styleable.Titlebar_adjustFont, false);
            if (isAdjustFont) {
                adjustFont();
            }
        }
        ta.recycle();
    }

    /**
     * 适配字体布局
     */
    public void adjustFont() {
        // Sets the title size from the font manager's key and gives the title, content container
        // and menu container the same height: 40, 42 or 44 dp as pickSize selects. For example, 42
        // dp at density 3 is 126 px.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getFontSize("base_font_size_4-2"));
        float ratio = FontManager.pickSize(40f, 42f, 44f);
        mTitleView.getLayoutParams().height = ScreenUtils.dipToPx(QyContext.getAppContext(), ratio);
        mContentContainer.getLayoutParams().height = ScreenUtils.dipToPx(QyContext.getAppContext(), ratio);
        mMenuContainer.getLayoutParams().height = ScreenUtils.dipToPx(QyContext.getAppContext(), ratio);
    }

    /**
     * Sets the left margin of the menu image with this id and clears the right margin of the child
     * before it, so the gap between them comes only from the new left margin. If no view has the
     * id, indexOfChild returns -1 and nothing changes. A found view that is not an ImageView keeps
     * its own margin, but its previous sibling's right margin is still cleared.
     */
    public void adjustMargin(int id, int leftMargin) {
        View view = mMenuContainer.findViewById(id);
        if (view instanceof ImageView) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((ImageView) view).getLayoutParams();
            if (lp != null) {
                lp.leftMargin = leftMargin;
            }
        }
        int index = mMenuContainer.indexOfChild(view);
        if (index > 0) {
            View otherView = mMenuContainer.getChildAt(index - 1);
            if (otherView != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) otherView.getLayoutParams();
                if (lp != null) {
                    lp.rightMargin = 0;
                }
            }
        }
    }

    public ImageView getLogoView() {
        return mLogoView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public LinearLayout getmMenuContainer() {
        return mMenuContainer;
    }


    /**
     * 给当前titlebar设置显示内容
     */
    public void setContentView(View contentView) {
        if (mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
        }
        mContentContainer.setVisibility(View.VISIBLE);
        mContentContainer.addView(contentView);
    }

    /**
     * 给当前titlebar设置显示内容,带Params
     */
    public void setContentView(View contentView, FrameLayout.LayoutParams params) {
        if (mLogoView != null) {
            mLogoView.setVisibility(View.GONE);
        }
        mContentContainer.setVisibility(View.VISIBLE);
        mContentContainer.addView(contentView, params);
    }

    /**
     * 为true时，点击返回按钮关闭当前Activity
     */
    public void setHomeAsUp(boolean homeAsUp) {
        if (homeAsUp) {
            if (mLogoView != null) {
                mLogoView.setOnClickListener(new OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    /**
     * 点击返回键 关闭当前Activity
     */
    private void finishActivity() {
        // Finishes only when the view's own context is an Activity; otherwise the click does
        // nothing beyond tracking.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * 设置返回按钮的icon
     */
    public void setLogo(Drawable drawable) {
        if (mLogoView != null) {
            mLogoView.setImageDrawable(drawable);
        }
    }

    /**
     * A View keeps one click listener, so this replaces the finish-on-click listener set by
     * setHomeAsUp.
     */
    public void setOnLogoClickListener(OnClickListener onGoBackListener) {
        if (mLogoView != null) {
            mLogoView.setOnClickListener(onGoBackListener);
        }
    }

    public void setLogoVisibility(boolean isVisible) {
        if (mLogoView != null) {
            mLogoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitlebarBackground(int color) {
        setBackgroundColor(color);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setOnTitleClickListener(OnClickListener onClickListener) {
        if (mTitleView != null) {
            mTitleView.setOnClickListener(onClickListener);
        }
    }

    public void setTitleVisibility(boolean isVisible) {
        if (mTitleView != null) {
            mTitleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * All setMenuText, setMenuTextColor and setMenuTextSize variants look the view up by menu id
     * inside the menu container. They do nothing if the id is missing or if the view is an icon
     * item rather than a text item.
     */
    public void setMenuText(int menuId, int textId) {
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(textId);
        }
    }


    public void setMenuText(int menuId, String text) {
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setMenuTextColor(int menuId, int color) {
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public void setMenuTextSize(int menuId, int unit, float textSize) {
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextSize(unit, textSize);
        }
    }

    public void setMenuTextStyle(int menuId, int style) {
        // Negative styles are skipped, matching the -1 "unset" convention used for
        // mMenuItemTextStyle.
        if (style < 0) {
            return;
        }
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTypeface(tv.getTypeface(), style);
        }
    }

    /**
     * 设置menu的icon
     *
     * @param menuId     对应menu的id
     * @param drawableId 资源id
     */
    public void setMenuIcon(int menuId, int drawableId) {
        // Only icon items became ImageViews in inflateMenu, so this has no effect on a text item.
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableId);
        }
    }

    public void setMenuIcon(int menuId, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        View view = mMenuContainer.findViewById(menuId);
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    /**
     * 设置菜单项可以显示或者消失
     *
     * @param menuId  菜单id
     * @param visible 是否可见
     */
    public void setMenuVisibility(int menuId, boolean visible) {
        View view = mMenuContainer.findViewById(menuId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Hiding or showing an item can change which view is rightmost among the visible ones,
            // so margins are recomputed.
            adjustMenuItemMargin();
        }
    }

    public void setMenuIconVip(int leftId, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        View view = mMenuContainer.findViewById(leftId);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Forces the item to a 44dp square with no side margins. setLayoutParams then applies
            // the change, so this item ignores the spacing from adjustMenuItemMargin until the
            // next recompute.
            layoutParams.height = layoutParams.width = dp2px(44);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 添加menu布局
     *
     * @param resId menu资源文件id
     */
    @SuppressLint("WrongConstant")
    public void inflateMenu(int resId) {
        // Walks the whole Menu from index 0 and adds one view per item to the menu container. The
        // child order therefore matches menu item order, which onClick relies on.
        Menu menu = mPopupMenu.getMenu();
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(resId, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View menuView;
            // weight 1 is set on every item, so any spare width in the container is shared among
            // the visible menu views.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            if (item.getIcon() != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(item.getIcon());
                imageView.setBackgroundResource(R.drawable.title_bar_back_bg_dark);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                menuView = imageView;

                // Icon items are fixed 32dp squares; the tag stores the item's menu index.
                layoutParams.width = layoutParams.height = dp2px(32);
                layoutParams.rightMargin = dp2px(6);
                imageView.setTag(i);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(item.getTitle());
                textView.setTextColor(mMenuItemTextColor);
                // 16dp is the default, overridden by the px size from menuItemTextSize when one
                // was set. For example, 42 px at density 3 shows as 14dp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                if (mMenuItemTextSize > 0) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuItemTextSize);
                }
                if (mMenuItemTextStyle >= 0) {
                    textView.setTypeface(textView.getTypeface(), mMenuItemTextStyle);
                }
                menuView = textView;
                layoutParams.rightMargin = dp2px(12);
            }
            // Using the item id as the view id is what lets the setMenu methods and adjustMargin
            // find this view.
            menuView.setId(item.getItemId());
            menuView.setOnClickListener(this);
            layoutParams.weight = 1;
            mMenuContainer.addView(menuView, layoutParams);
            // Visibility is set after adding so items declared invisible in the menu resource
            // start as GONE but stay in the container for later setMenuVisibility calls.
            menuView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        }
        adjustMenuItemMargin();
    }

    /**
     * Scans children from right to left and touches only VISIBLE ones. The first visible child
     * found (the rightmost) gets 12dp if it is text, otherwise 6dp. Every other visible child gets
     * 12dp if it is text, otherwise mMenuSpace. For example, with [icon, icon, text] all visible
     * and mMenuSpace at 6dp, the text gets 12dp and both icons get 6dp. GONE children keep
     * whatever margin they had.
     */
    private void adjustMenuItemMargin() {
        int count = mMenuContainer.getChildCount();
        boolean lastItem = true;
        for (int i = count - 1; i >= 0; i--) {
            View child = mMenuContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                if (lastItem) {
                    lastItem = false;
                    layoutParams.rightMargin = child instanceof TextView ? dp2px(12) : dp2px(6);
                } else {
                    layoutParams.rightMargin = child instanceof TextView ? dp2px(12) : mMenuSpace;
                }
            }
        }
    }

    /**
     * 设置menu的点击listener
     */
    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        mMenuItemListener = onMenuItemClickListener;
    }

    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5, truncated to 17 px.
     */
    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The clicked view's position among the container's children is used as the Menu index.
        // This works only while children and menu items stay in the same order, as inflateMenu
        // creates them.
        int count = mMenuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mMenuContainer.getChildAt(i);
            if (itemView == v) {
                Menu menu = mPopupMenu.getMenu();
                if (mMenuItemListener != null) {
                    mMenuItemListener.onMenuItemClick(menu.getItem(i));
                }
                break;
            }
        }
        // Tracking runs for every click, even when no listener is set or the view is not a menu
        // child.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
