package com.iqiyi.pui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.iqiyi.psdk.base.util.PassportPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.AccountTestSdk;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The lite login popup's row of other ways (LiteOwvView) after the SDK start pulled the login
 * switch list from the passport stand-in: with QQ and Weibo on the phone, the row offers the ways
 * the list names ("third_login"), in its order.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteThirdWaysTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AccountTestSdk.startServers();
        AccountTestSdk.backend.setSwitch("third_login", "[\"weibo\",\"qq\"]");
    }

    @AfterClass
    public static void stopServers() {
        AccountTestSdk.stopServers();
    }

    @Test
    public void smsPageOffersWeiboAndQqAsTheSwitchListNamesThem() throws Exception {
        Application app = AccountTestSdk.startSdk();
        assertTrue(AccountTestSdk.await(() -> PassportPrefs.getThirdLoginMsg().contains("weibo")));
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibo", "com.tencent.mm"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = pkg;
            installed.signatures = new Signature[]{new Signature("0102")};
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        LiteAccountActivity.start(app, 1);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Weibo before QQ, as the list orders them (without a list, QQ comes first and WeChat too).
        assertEquals(Arrays.asList("PSDK_SINA", "PSDK_QQ"), ways(activity.findViewById(R.id.other_lite_way_view)));
    }

    /** The ways of the row's pages, by the key each icon is labelled with. */
    private static List<String> ways(LiteOwvView row) {
        ViewPager pager = (ViewPager) row.getChildAt(0);
        List<String> ways = new ArrayList<>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, p);
            RecyclerView icons = (RecyclerView) page.getChildAt(0);
            icons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            icons.layout(0, 0, 1080, 400);
            for (int i = 0; i < icons.getChildCount(); i++) {
                View icon = icons.getChildAt(i).findViewWithTag("TAG_IMG");
                ways.add(String.valueOf((icon == null ? icons.getChildAt(i) : icon).getContentDescription()));
            }
        }
        return ways;
    }
}
