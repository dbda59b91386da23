/*
 * Robolectric tests for the two-button and confirm dialog builders. Each test starts a live
 * activity, fills a builder, calls show() and then reads the inflated views by id. The tests check
 * which text lands in which view and which buttons and content area stay hidden. They also check
 * that a positive click reaches its listener with BUTTON_POSITIVE and closes the dialog, and that
 * one builder can show a second dialog after the first was dismissed.
 */
package org.velreren.basecore.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonAlertDialogTest {

    /** As the passport screens build it (pbui DialogHelper): title, message, cancel and confirm. */
    @Test
    public void confirmingATwoButtonDialogRunsItsListenerAndClosesIt() {
        // setup() takes the activity through create, start and resume, so a dialog shown on it has
        // a live window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the button code the listener receives; it starts at 0, which is neither
        // BUTTON_POSITIVE (-1) nor BUTTON_NEGATIVE (-2), so a callback that never runs fails the
        // check below.
        AtomicInteger which = new AtomicInteger();
        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setTitle("Log out?").setMessage("You will need to log in again.")
                .setPositiveText("base_view_alert_n2_confirm_green")
                .setNegativeButton("Cancel", (d, w) -> which.set(w));
        // setPositiveText was chained above, but the test expects confirm_btn to read "OK", the
        // label given here afterwards.
        builder.setPositiveButton("OK", (d, w) -> which.set(w));
        TwoButtonDialog dialog = builder.show();

        assertTrue(dialog.isShowing());
        assertEquals("Log out?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("You will need to log in again.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.confirm_btn)).getText().toString());
        // No neutral button was set, so the test expects neutral_btn to be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.neutral_btn).getVisibility());

        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, which.get());
        // One click must both run the listener and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aConfirmDialogShowsOnlyItsConfirmButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(activity);
        // A negative button is set, yet the test expects cancel_btn to stay GONE; with no message
        // or custom view, ll_content is expected GONE as well.
        builder.setTitle("Device changed").setNegativeButton("No", null);
        builder.setPositiveButton("Exit", null);
        ConfirmDialog dialog = builder.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirm_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_content).getVisibility());
    }

    /** A builder with a custom view (as FeedbackDialog builds it), shown again after the first dialog closed. */
    @Test
    public void aBuilderWithACustomViewShowsASecondDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView content = new TextView(activity);
        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setTitle("Login problem").setCustomView(content).setNegativeButton("Cancel", null);
        builder.setPositiveButton("Submit", null);
        // The first dialog is shown and dismissed, so the custom view has already been attached
        // once; the second show must place it inside the new dialog's ll_content, which assertSame
        // checks against its parent.
        builder.show().dismiss();
        TwoButtonDialog second = builder.show();

        assertTrue(second.isShowing());
        assertSame(second.findViewById(R.id.ll_content), content.getParent());
    }
}
