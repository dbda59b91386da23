/*
 * Builds a custom Android Toast from an inflated layout that has a container, a message and an
 * icon. Setters store options, and build() inflates the layout and fills it with either a custom
 * view or the message and icon. Before the toast view and its placement are set, build() runs each
 * view through a ToastStyler. The styler is keyed by resource-name strings held in a SparseArray
 * under the view ids. Each build() call creates a new Toast and replaces the cached view fields.
 */
package org.velreren.basecore.widget.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.baselib.utils.ui.UIUtils;

import org.velreren.basecore.widget.ToastUtils;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.widget.toast.R;

public class ToastBuilder {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bottom offset in dp; the constructor converts it to pixels once per builder into
     * yPixelOffset.
     */
    private static int yOffset = 75;
    public static final int containerId = R.id.container;
    public static final int iconId = R.id.icon;
    public static final int messageId = R.id.message;

    private Context context;

    private Drawable iconDrawable;
    private View customView;
    private Drawable background;
    private CharSequence message;
    private boolean darkMode;

    private int duration;
    private int gravity;
    private int xOffset;
    private int yPixelOffset;
    /**
     * Maps a view id to the style key handed to the styler; a view with no entry, or an empty one,
     * is left unstyled.
     */
    private SparseArray<String> resourceNames;
    /**
     * Per-builder styler; when null, getStyler falls back to ToastUtils.callback.
     */
    private ToastStyler styler;
    private float textSize;

    private Toast toast;
    private LinearLayout container;
    private TextView messageView;
    private ImageView icon;

    /**
     * Deferred with post so the line count is read later rather than at once: one line or fewer is
     * centered, two or more are left-aligned.
     */
    private static void adjustGravity(final TextView textView) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                if (textView.getLineCount() <= 1) {
                    textView.setGravity(Gravity.CENTER);
                } else {
                    textView.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    public ToastBuilder(Context context) {
        iconDrawable = null;
        customView = null;
        background = null;
        darkMode = false;
        duration = 0;
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        xOffset = 0;
        yPixelOffset = 0;
        resourceNames = new SparseArray<>();
        styler = null;
        textSize = 0;

        this.context = context;
        yPixelOffset = UIUtils.dipToPx(context, yOffset);
        // Only the message and container get default style keys, so the icon is styled only if a
        // name is registered under iconId.
        resourceNames.put(messageId, "base_view_toast_1_text");
        resourceNames.put(containerId, "base_view_toast_1_bg");
    }

    /**
     * May still return null when ToastUtils.callback is unset, in which case applyStyle does
     * nothing.
     */
    private ToastStyler getStyler() {
        if (styler != null) {
            return styler;
        }

        return ToastUtils.callback;
    }

    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Skips views that are not VISIBLE, so an icon set to GONE in build() is never styled.
     */
    private void applyStyle(View view, String style) {
        ToastStyler styler = getStyler();
        if (styler == null || TextUtils.isEmpty(style)
                || !isVisible(view)) {
            return;
        }
        // The dark theme is applied only when darkMode is requested and the app is not already in
        // night mode; otherwise the default style is used.
        if (darkMode && !ThemeUtils.isAppNightMode(view.getContext())) {
            styler.applyTheme(context, view, style, "dark");
        } else {
            styler.applyDefault(context, view, style);
        }
    }

    public void applyStyles() {
        if (container != null && !TextUtils.isEmpty(resourceNames.get(containerId))) {
            applyStyle(container, resourceNames.get(containerId));
        }

        if (messageView != null && !TextUtils.isEmpty(resourceNames.get(messageId))) {
            applyStyle(messageView, resourceNames.get(messageId));
        }

        if (icon != null && !TextUtils.isEmpty(resourceNames.get(iconId))) {
            applyStyle(icon, resourceNames.get(iconId));
        }
    }

    /**
     * Inflates with a null parent, so the layout's root params come from the Toast once it is set
     * as its view.
     */
    public Toast build() {
        toast = ToastUtils.createCompatToast(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View toastLayout = inflater.inflate(R.layout.stand_toast_temp, null);

        container = (LinearLayout) toastLayout.findViewById(R.id.container);
        if (background != null) {
            container.setBackgroundDrawable(background);
        }

        // A custom view replaces everything in the container, so the message, text size and icon
        // settings are not applied in that case.
        if (customView != null) {
            container.removeAllViews();
            container.addView(customView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            messageView = (TextView) toastLayout.findViewById(R.id.message);
            messageView.setText(message);
            adjustGravity(messageView);
            // Only sizes above 8 are applied; the default 0 keeps the layout's own text size.
            if (textSize > 8) {
                messageView.setTextSize(textSize);
            }

            icon = (ImageView) toastLayout.findViewById(R.id.icon);
            if (iconDrawable != null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(iconDrawable);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        // Runs after the icon visibility is decided, because applyStyle skips views that are not
        // visible.
        applyStyles();
        toast.setView(toastLayout);
        toast.setDuration(duration);
        // Gravity defaults to bottom-center, with the y offset taken from the 75 dp converted in
        // the constructor.
        toast.setGravity(gravity, xOffset, yPixelOffset);

        return toast;
    }

    /**
     * Passed straight to Toast.setDuration; the default 0 is used when it is never called.
     */
    public ToastBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }
}
