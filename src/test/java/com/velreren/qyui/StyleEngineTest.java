package com.velreren.qyui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.velreren.qyui.style.manager.StyleHolder;
import com.velreren.qyui.style.manager.ViewStyleBinder;
import com.velreren.qyui.style.theme.ThemeStyleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleEngineTest {

    /** The css class a dialog button gets changes the button's text colour, size and weight. */
    @Test
    public void cssClassStylesDialogViews() {
        Application app = RuntimeEnvironment.getApplication();
        float density = app.getResources().getDisplayMetrics().density;
        TextView button = new TextView(app);
        new ViewStyleBinder().apply(button, "base_view_alert_n2_confirm_green");
        assertEquals(0xFF1CC749, button.getCurrentTextColor());
        assertEquals(17 * density, button.getTextSize(), 0.01f);
        assertEquals(android.graphics.Typeface.BOLD, button.getTypeface().getStyle() & android.graphics.Typeface.BOLD);

        // a background colour with rounded corners, on a plain view
        View toast = new View(app);
        new ViewStyleBinder().apply(toast, "base_view_toast_1_bg");
        assertEquals(0xCC000000, ((ColorDrawable) toast.getBackground()).getColor());

        // an unknown class leaves the view as it was
        View plain = new View(app);
        new ViewStyleBinder().apply(plain, "no_such_class");
        assertNull(plain.getBackground());
    }

    /** Named colours follow the style name: the dialogs' dark mode switches to the dark set and back. */
    @Test
    public void colourKeysFollowStyleName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0xFF222222, StyleHolder.getColor(app, "$base_level1_CLR"));
        String before = StyleHolder.getStyleName(app);
        StyleHolder.setStyleName(app, ThemeStyleStore.defaultTheme);
        assertEquals(0xE6FFFFFF, StyleHolder.getColor(app, "$base_level1_CLR"));
        StyleHolder.setStyleName(app, before == null ? "light" : before);
        assertEquals(0xFF222222, StyleHolder.getColor(app, "$base_level1_CLR"));
        assertEquals(0, StyleHolder.getColor(app, "$no_such_colour"));
    }
}
