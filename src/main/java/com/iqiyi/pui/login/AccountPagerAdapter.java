/*
 * Builds the pages of a pager that shows groups of alternative login ways, one page per entry of a
 * SparseArray of LoginWay lists. instantiateItem inflates a four-slot layout and fills the slots
 * in list order with each way's icon and title. It tags each icon with the way's type and routes
 * clicks on icon and title to the shared OWV listener. A corner badge is added over a slot when
 * isWayAvailable matches the way's type to the current platform code or isRecommendedWay sees type
 * 15. Pages are added to and removed from the container directly, and the page view itself serves
 * as the page key.
 */
package com.iqiyi.pui.login;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.iqiyi.passportsdk.utils.PlatformUtils;

import java.util.List;

import org.velreren.android.video.ui.account.R;

import app.ui.viewtree.ViewTreeApplier;
import psdk.view.OWV;
import psdk.view.PRL;

public class AccountPagerAdapter extends PagerAdapter {

    /**
     * Set as the click listener on every icon and title. The icon's tag holds the way type, so the
     * icon is the view that carries which way was tapped.
     */
    private OWV otherWayClickListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by page position. getCount uses size() and instantiateItem uses get(position), so the
     * keys must run contiguously from 0. A missing key would hand the for-each loop a null list.
     */
    private SparseArray<List<OWV.LoginWay>> wayGroups;

    public AccountPagerAdapter(Context context, SparseArray<List<OWV.LoginWay>> wayGroups, OWV otherWayClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.wayGroups = wayGroups;
        this.otherWayClickListener = otherWayClickListener;
    }

    @Override
    public int getCount() {
        return this.wayGroups.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated layout itself as the page key, so a view belongs to
        // a page exactly when it is that object.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached at inflation, because the finished layout is added to the container
        // explicitly once all slots are filled.
        View layout = this.inflater.inflate(R.layout.psdk_other_login_way_item, container, false);
        // Slot index within the page, advanced once per login way.
        int i = 0;
        for (OWV.LoginWay loginWay : this.wayGroups.get(position)) {
            // Fresh layout params and a fresh badge image for each way, so every badge is its own
            // child view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView imageCorner = new ImageView(this.context);
            ImageView imageView;
            TextView textView;
            int imageId;
            RelativeLayout cornerLayout = null;
            boolean showCorner = false;
            // the first three ways get their own slot, every further way uses the fourth
            switch (i) {
                case 0:
                    imageId = R.id.img_one;
                    imageView = layout.findViewById(imageId);
                    textView = layout.findViewById(R.id.tv_one);
                    // The slot's container is looked up only when a badge is needed. Otherwise
                    // cornerLayout stays null, and showCorner stays false, so the null is never
                    // used.
                    if (isWayAvailable(loginWay) || isRecommendedWay(loginWay)) {
                        cornerLayout = (PRL) layout.findViewById(R.id.rl_one);
                        showCorner = true;
                    }
                    break;
                case 1:
                    imageId = R.id.img_two;
                    imageView = layout.findViewById(imageId);
                    textView = layout.findViewById(R.id.tv_two);
                    if (isWayAvailable(loginWay) || isRecommendedWay(loginWay)) {
                        cornerLayout = (PRL) layout.findViewById(R.id.rl_two);
                        showCorner = true;
                    }
                    break;
                case 2:
                    imageId = R.id.img_three;
                    imageView = layout.findViewById(imageId);
                    textView = layout.findViewById(R.id.tv_three);
                    if (isWayAvailable(loginWay) || isRecommendedWay(loginWay)) {
                        cornerLayout = (PRL) layout.findViewById(R.id.rl_three);
                        showCorner = true;
                    }
                    break;
                // With five ways in a group, the fourth and fifth both land here, so the fifth
                // way's icon, title and tag replace the fourth's in slot four.
                default:
                    imageId = R.id.img_four;
                    imageView = layout.findViewById(imageId);
                    textView = layout.findViewById(R.id.tv_four);
                    if (isWayAvailable(loginWay) || isRecommendedWay(loginWay)) {
                        cornerLayout = (PRL) layout.findViewById(R.id.rl_four);
                        showCorner = true;
                    }
                    break;
            }
            if (showCorner) {
                // The badge is aligned to the slot image's left edge, then shifted 60 pixels
                // right, since LayoutParams margins are in pixels.
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
                layoutParams.leftMargin = 60;
                imageCorner.setLayoutParams(layoutParams);
                // isWayAvailable never accepts type 15, so the two checks cannot both pass. A
                // platform match gets the corner drawable, and otherwise showCorner came from
                // isRecommendedWay and the recommended-login drawable is used.
                if (isWayAvailable(loginWay)) {
                    imageCorner.setImageResource(R.drawable.psdk_other_way_corner);
                } else {
                    imageCorner.setImageResource(R.drawable.psdk_recom_login);
                }
                cornerLayout.addView(imageCorner);
            }
            imageView.setImageResource(loginWay.iconRes);
            textView.setText(loginWay.titleRes);
            // The way type is stored as a boxed Integer tag on the icon only; the title view gets
            // no tag.
            imageView.setTag(Integer.valueOf(loginWay.type));
            textView.setOnClickListener(this.otherWayClickListener);
            imageView.setOnClickListener(this.otherWayClickListener);
            i++;
        }
        ViewTreeApplier.applyToView(layout);
        // PagerAdapter requires instantiateItem to add the view itself; destroyItem undoes this.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the layout that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    /**
     * Each listed type counts as available only when getPlatformCode returns one specific code,
     * for example type 0 needs 29 and type 3 needs 2. Any other type, including 2, 6 and 15,
     * always gives false. The platform code is read again on every call.
     */
    private boolean isWayAvailable(OWV.LoginWay loginWay) {
        boolean available;
        switch (loginWay.type) {
            case 0:
                if (PlatformUtils.getPlatformCode() == 29) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 1:
                if (PlatformUtils.getPlatformCode() == 4) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 3:
                if (PlatformUtils.getPlatformCode() == 2) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 4:
                if (PlatformUtils.getPlatformCode() == 30) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 5:
                if (PlatformUtils.getPlatformCode() == 1) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 7:
                if (PlatformUtils.getPlatformCode() == 28) {
                    available = true;
                    break;
                }
                available = false;
                break;
            case 8:
                if (PlatformUtils.getPlatformCode() == 32) {
                    available = true;
                    break;
                }
                available = false;
                break;
            default:
                available = false;
                break;
        }
        return available;
    }

    private boolean isRecommendedWay(OWV.LoginWay loginWay) {
        // Only type 15 qualifies, independent of the platform code.
        return loginWay.type == 15;
    }
}
