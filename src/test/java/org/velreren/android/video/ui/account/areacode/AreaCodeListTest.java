/*
 * Opens the lite SMS page (action 1), taps its region field and checks it asks for
 * AreaCodeListActivity for a result. The list activity is built from that same intent, given time
 * to fill from the backend, and laid out, and its "+1" row is clicked. The list's result is then
 * handed back to the page through receiveResult, and the page's area code must read "+1".
 */
package org.velreren.android.video.ui.account.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.baseui.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The region picker as the lite SMS page opens it: the list the backend answers (local, hot, then
 * by letter), and the region tapped comes back to the page as its area code.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeListTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void regionTappedInTheListBecomesThePagesAreaCode() throws Exception {
        Application app = AccountTestSdk.startSdk();
        LiteAccountActivity.start(app, 1);
        // Built from the intent start recorded, since start itself creates nothing under
        // Robolectric.
        LiteAccountActivity lite = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView areaCode = lite.findViewById(R.id.phone_my_account_region_choice);
        areaCode.performClick();
        // The click only records the startActivityForResult call; the request keeps the intent
        // used below.
        ShadowActivity.IntentForResult request = shadowOf(lite).getNextStartedActivityForResult();
        assertEquals(AreaCodeListActivity.class.getName(), request.intent.getComponent().getClassName());

        AreaCodeListActivity list = Robolectric.buildActivity(AreaCodeListActivity.class, request.intent).setup().get();
        final RecyclerView rows = list.findViewById(R.id.rv);
        // The backend answer arrives on the main looper, so await turns it until the adapter is
        // set and holds 7 items.
        assertTrue(AccountTestSdk.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 7));
        // RecyclerView creates row views only on layout, so it is measured and laid out at a
        // fixed, tall size to give the loop below children to search.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 5000);
        View usRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView code = rows.getChildAt(i).findViewById(R.id.phone_register_area_code);
            if ("+1".equals(code.getText().toString())) {
                usRow = rows.getChildAt(i);
            }
        }
        assertNotNull("the letter-sorted part lists +1", usRow);
        // The click goes to the row's content view, which sets the result and finishes the list.
        usRow.findViewById(R.id.content).performClick();
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Delivers the list's result to the page as if the list had closed, and the page shows the
        // chosen code.
        shadowOf(lite).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("+1", areaCode.getText().toString());
    }
}
