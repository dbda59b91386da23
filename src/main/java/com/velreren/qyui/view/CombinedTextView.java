/*
 * Lays out an optional icon and optional text as children of a LinearLayout, with iconOrientation
 * placing the icon left of, right of, above or below the text. Both children are created lazily:
 * ensureIconView and ensureTextView build each one the first time a getter, setIcon or setText
 * needs it, and fit it with layout params taken from the stored fields. Most setters store a value
 * first and push it to a child only if that child exists, so earlier values are applied at
 * creation through applyTextAttributes and ensureIconView. applyIconOrientation and addTextView
 * keep the child order, with the icon at index 0 or 1, and iconViewTypeChanged records that the
 * icon was moved or replaced.
 */
package com.velreren.qyui.view;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 包含 icon 和 text 的控件，
 */

public class CombinedTextView extends LinearLayout {
    protected ImageView iconView;
    protected TextView textView;
    private CharSequence text;
    /**
     * Pixel size, applied with COMPLEX_UNIT_PX; 0 or below means it is not applied when the text
     * view is created.
     */
    protected float textSize;
    /**
     * 0 counts as unset in applyTextAttributes, so a fully transparent color is applied only
     * through setTextColor.
     */
    protected int textColor;
    private Drawable icon;
    private int iconHeight;
    private int iconWidth;
    private int iconTextMargin;
    // 0: 左, 1: 右, 2: 上, 3: 下
    private int iconOrientation;
    private float textLayoutWeight;
    private float iconLayoutWeight;
    protected boolean singleLine;
    protected boolean includeFontPadding;

    /**
     * Code mapped by toGravity; used both for the whole layout and for the text view's own
     * gravity.
     */
    protected int textLayoutGravity;
    protected int lines;
    protected int maxLines;
    /**
     * -1 means no length filter is installed on the text view.
     */
    protected int maxLength = -1;
    /**
     * Code mapped by applyEllipsize; a negative value on a single-line, non-editable text view is
     * turned into 3 (end).
     */
    protected int ellipsize;
    protected int maxEms = -1;
    /**
     * 1 builds a plain ImageView; any other value builds an AutoResizeImageView.
     */
    protected int iconType;
    /**
     * Set to true when the icon child is moved or replaced; it only goes back to false through
     * setIconViewTypeChanged.
     */
    private boolean iconViewTypeChanged;
    /**
     * Forwarded to an AutoResizeImageView icon; only 1 and 2 are applied.
     */
    protected int iconShowDeed;


    private void applyGravity() {
        setGravity(toGravity(textLayoutGravity));

    }

    /**
     * Sets the orientation first, then moves the icon: to index 0 for left (0) and top (2), or to
     * index 1 after the text for right (1) and bottom (3). With icon at 0 and text at 1, switching
     * to 1 removes the icon, which shifts the text to 0, and re-adds the icon at 1.
     */
    private void applyIconOrientation(ImageView iconView, int iconOrientation) {
        int iconId = indexOfChild(iconView);
        switch (iconOrientation) {
            case 0:
                setOrientation(HORIZONTAL);
                if (iconId != 0) {
                    removeView(iconView);
                    addView(iconView, 0);
                    setIconViewTypeChanged(true);
                }
                break;
            case 1:
                setOrientation(HORIZONTAL);
                if (iconId != 1) {
                    // With no text child yet, a detached icon is added at 0, and an attached one
                    // stays put; addTextView later puts the text at 0, ahead of it.
                    if (textView != null) {
                        removeView(iconView);
                        addView(iconView, 1);
                        setIconViewTypeChanged(true);
                    } else if (iconId == -1) {
                        addView(iconView, 0);
                    }
                }
                break;
            case 2:
                setOrientation(VERTICAL);
                if (iconId != 0) {
                    removeView(iconView);
                    addView(iconView, 0);
                    setIconViewTypeChanged(true);
                }
                break;
            case 3:
                setOrientation(VERTICAL);
                if (iconId != 1) {
                    if (textView != null) {
                        removeView(iconView);
                        addView(iconView, 1);
                        setIconViewTypeChanged(true);
                    } else if (iconId == -1) {
                        addView(iconView, 0);
                    }
                }
                break;
        }
    }

    /**
     * Keeps the current icon unless its class disagrees with useLottieIcon(); otherwise the old
     * child is removed and a new one is built from the stored drawable, size, weight and margin,
     * then placed.
     */
    private void ensureIconView() {
        if (iconView != null && !isIconViewMismatched()) {
            return;
        }
        if (iconView != null) {
            removeView(iconView);
            setIconViewTypeChanged(true);
        }
        iconView = createIconView();
        iconView.setImageDrawable(icon);
        applyIconShowDeed(iconShowDeed, iconView);
        // LinearLayout.LayoutParams; iconWidth and iconHeight are both 0 until their setters are
        // called.
        LayoutParams params = new LayoutParams(iconWidth, iconHeight);
        params.weight = iconLayoutWeight;
        setIconMargin(params);
        iconView.setLayoutParams(params);
        applyIconOrientation(iconView, iconOrientation);
    }

    /**
     * Text goes to index 0 when there is no icon or the icon belongs after the text; for left or
     * top it goes to 1 only when the icon already sits at 0.
     */
    private void addTextView(TextView textView) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = textLayoutWeight;

        if (iconView == null) {
            addView(textView, 0, lp);
        } else if (iconOrientation == 1 || iconOrientation == 3) {
            addView(textView, 0, lp);
        } else {
            if (indexOfChild(iconView) == 0) {
                addView(textView, 1, lp);
            } else {
                addView(textView, 0, lp);
            }
        }
    }

    private void ensureTextView() {
        if (textView == null) {
            textView = createTextView();
            addTextView(textView);
            // Stored attributes are copied to the text view only here, when it is created; later
            // changes reach it through the setters.
            applyTextAttributes(textView);
        }
    }

    /**
     * useLottieIcon is false in this class, so only an existing LottieAnimationView icon counts as
     * mismatched here.
     */
    private boolean isIconViewMismatched() {
        if (useLottieIcon() && !(iconView instanceof LottieAnimationView)) {
            return true;
        } else if (!useLottieIcon() && iconView instanceof LottieAnimationView) {
            return true;
        }
        return false;
    }

    /**
     * The margin is put on the side facing the text, for example rightMargin for an icon on the
     * left. A zero margin leaves the params untouched, so callers clear the margins first.
     */
    private void setIconMargin(LayoutParams layoutParams) {
        if (iconTextMargin == 0 || layoutParams == null) {
            return;
        }
        switch (iconOrientation) {
            case 3:
                layoutParams.topMargin = iconTextMargin;
                break;
            case 1:
                layoutParams.leftMargin = iconTextMargin;
                break;
            case 2:
                layoutParams.bottomMargin = iconTextMargin;
                break;
            case 0:
                layoutParams.rightMargin = iconTextMargin;
                break;
        }
    }

    /**
     * Empty text, color 0, size or line counts of 0 or less, and maxLength or maxEms below 0 are
     * treated as unset and skipped.
     */
    protected void applyTextAttributes(TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (singleLine) {
            textView.setSingleLine();
        }
        // includeFontPadding defaults to false, so a new text view has font padding turned off
        // unless it was set to true first.
        if (!includeFontPadding) {
            textView.setIncludeFontPadding(false);
        }
        if (lines > 0) {
            textView.setLines(lines);
        }
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
        }
        if (maxLength >= 0) {
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (maxEms >= 0) {
            textView.setMaxEms(maxEms);
        }
        // 单行且未设置省略方式时，默认末尾省略
        if (singleLine && textView.getKeyListener() == null && ellipsize < 0) {
            // Written back to the field, so getEllipsize then reports 3.
            ellipsize = 3;
        }
        applyEllipsize(textView, ellipsize);
        textView.setGravity(toGravity(textLayoutGravity));

    }

    public boolean isIconViewTypeChanged() {
        return iconViewTypeChanged;
    }

    public int getEllipsize() {
        return ellipsize;
    }

    /**
     * Creates and attaches the icon view on first call, even when no drawable has been set.
     */
    public ImageView getIconView() {
        ensureIconView();
        return iconView;
    }

    public int getMaxEms() {
        return maxEms;
    }

    public float getTextLayoutWeight() {
        return textLayoutWeight;
    }

    /**
     * Creates and attaches the text view on first call, even when no text has been set.
     */
    public TextView getTextView() {
        ensureTextView();
        return textView;
    }

    public boolean isIconVisible() {
        return iconView != null && iconView.getVisibility() == View.VISIBLE;
    }

    public boolean isTextVisible() {
        return textView != null && textView.getVisibility() == View.VISIBLE;
    }

    protected ImageView createIconView() {
        if (iconType == 1) {
            return new ImageView(getContext());
        } else {
            AutoResizeImageView iv = new AutoResizeImageView(getContext());
            applyIconShowDeed(iconShowDeed, iv);
            return iv;
        }
    }

    protected TextView createTextView() {
        return new QyUiTextView(getContext());
    }

    /**
     * Modes 0 and -1 are not forwarded, and the view keeps its own mode; any other ImageView type
     * is left alone.
     */
    protected void applyIconShowDeed(int showDeed, ImageView view) {
        if (view instanceof AutoResizeImageView) {
            switch (showDeed) {
                case 2:
                    ((AutoResizeImageView) view).setShowDeed(2);
                    break;
                case 1:
                    ((AutoResizeImageView) view).setShowDeed(1);
                    break;
            }
        }

    }

    /**
     * Codes other than 1 to 4, including 0, leave the text view's ellipsize unchanged.
     */
    void applyEllipsize(TextView textView, int ellipsize) {
        switch (ellipsize) {
            case 1:
                textView.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                textView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * Stored even without a text view, so applyTextAttributes applies it when one is created.
     */
    public void setEllipsize(int ellipsize) {
        this.ellipsize = ellipsize;
        if (textView != null) {
            setTextEllipsize(ellipsize);
        }
    }

    /**
     * Creates the icon view even when icon is null.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        ensureIconView();
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.height = this.iconHeight;
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Compared as float against the stored weight, so an unchanged value returns without touching
     * the params.
     */
    public void setIconLayoutWeight(int iconLayoutWeight) {
        if (Float.compare(this.iconLayoutWeight, iconLayoutWeight) == 0) {
            return;
        }
        this.iconLayoutWeight = iconLayoutWeight;
        if (iconView != null) {
            LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = generateDefaultLayoutParams();
            }
            layoutParams.weight = this.iconLayoutWeight;
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * getIconView may create the icon first, with margins for the old orientation; the block below
     * clears and reapplies them for the new side. The field is updated only after placement, since
     * applyIconOrientation takes the new value as a parameter.
     */
    public void setIconOrientation(int iconOrientation) {
        if (iconOrientation != this.iconOrientation) {
            applyIconOrientation(getIconView(), iconOrientation);
            this.iconOrientation = iconOrientation;
            if (iconTextMargin != 0) {
                LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                setIconMargin(layoutParams);
                iconView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Always creates the icon view. Margins are cleared before setIconMargin, so after a change
     * from 8 to 0 all four margins are 0 and no old side remains.
     */
    public void setIconTextMargin(int iconTextMargin) {
        if (this.iconTextMargin == iconTextMargin) {
            return;
        }
        this.iconTextMargin = iconTextMargin;

        ensureIconView();
        LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        setIconMargin(layoutParams);
        iconView.setLayoutParams(layoutParams);
    }

    public void setIconViewTypeChanged(boolean iconViewTypeChanged) {
        this.iconViewTypeChanged = iconViewTypeChanged;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = this.iconWidth;
            iconView.setLayoutParams(layoutParams);
        }
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
        if (textView != null) {
            textView.setIncludeFontPadding(this.includeFontPadding);
        }
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
        if (textView != null && maxEms >= 0) {
            textView.setMaxEms(maxEms);
        }
    }

    /**
     * Values of 0 or below are ignored and the stored value is kept.
     */
    public void setMaxLines(int maxLines) {
        if (maxLines <= 0 || this.maxLines == maxLines) {
            return;
        }
        this.maxLines = maxLines;
        if (textView != null) {
            textView.setMaxLines(maxLines);
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        if (textView != null) {
            textView.setSingleLine(singleLine);
        }
    }

    /**
     * Null text does not create a text view but does clear an existing one; an empty string
     * creates it.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (text != null) {
            ensureTextView();
        }
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    void setTextEllipsize(int ellipsize) {
        applyEllipsize(textView, ellipsize);
    }

    /**
     * Reapplied on every call, even when unchanged. This sets the gravity of the layout itself;
     * the text view's own gravity is set only in applyTextAttributes.
     */
    public void setTextLayoutGravity(int textLayoutGravity) {
        if (textLayoutGravity != this.textLayoutGravity) {
            this.textLayoutGravity = textLayoutGravity;
        }
        applyGravity();
    }

    public void setTextLayoutWeight(int textLayoutWeight) {
        if (Float.compare(this.textLayoutWeight, textLayoutWeight) == 0) {
            return;
        }
        this.textLayoutWeight = textLayoutWeight;
        if (textView != null) {
            LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = generateDefaultLayoutParams();
            }
            layoutParams.weight = this.textLayoutWeight;

            textView.setLayoutParams(layoutParams);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Codes 0, 1 and any unlisted value give NO_GRAVITY.
     */
    private int toGravity(int flag) {
        switch (flag) {
            case 2:
                return Gravity.CENTER;
            case 5:
                return Gravity.LEFT;
            case 6:
                return Gravity.RIGHT;
            case 3:
                return Gravity.CENTER_HORIZONTAL;
            case 4:
                return Gravity.CENTER_VERTICAL;
        }
        return Gravity.NO_GRAVITY;
    }

    public ViewGroup getView() {
        return this;
    }

    /**
     * Read by isIconViewMismatched to decide whether the icon must be a LottieAnimationView.
     */
    public boolean useLottieIcon() {
        return false;
    }

    protected CombinedTextView() {
        super(null);
    }
}
