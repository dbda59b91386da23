/*
 * Binds a list of login-option keys to clickable icon cells in a RecyclerView. Each key is either
 * a fixed provider constant such as PSDK_QR or PSDK_WECHAT, mapped to a bundled drawable, or an
 * app package name, mapped through bindPackageIcon; the key also becomes the icon's content
 * description and is handed to ItemClickListener on tap. Cells are built in code and their child
 * views found again by tag. getItemViewType returns 0 for every position, so each cell is an
 * icon-only IconViewHolder, and the bordered text-and-icon layout is built only for other view
 * types.
 */
package app.account.login.widget;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class LoginIconAdapter extends RecyclerView.Adapter<LoginIconAdapter.BaseViewHolder> {

    /**
     * Receives the key bound to the tapped cell, for example PSDK_QQ or a package name.
     */
    public interface ItemClickListener {
        void onItemClick(final String item);
    }

    /**
     * Serves both as the Context for views built in onCreateViewHolder and for the dark-theme
     * check on the Apple icon.
     */
    private PBActivity activity;
    /**
     * Stored by reference, so later changes to the list show up only once the adapter is notified;
     * null counts as empty.
     */
    private List<String> items;
    private ItemClickListener listener;

    public LoginIconAdapter(final PBActivity activity, final List<String> items, final ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, so no binding happens on it.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        // The key must be non-null: switching on a null String throws NullPointerException.
        final String key = items.get(position);

        // A TextIconViewHolder gets no image, text or click handler here; only IconViewHolder
        // cells are bound.
        if (holder instanceof IconViewHolder) {
            final IconViewHolder iconViewHolder = (IconViewHolder)holder;
            iconViewHolder.icon.setContentDescription(key);
            switch (key) {
                case "PSDK_QR":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_qr);
                    break;
                case "PSDK_XIAOMI":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_login_xiaomi);
                    break;
                case "PSDK_APPLE":
                    // Picks the dark variant of the Apple icon when the activity's theme is dark.
                    if (StringUtils.isThemeDark(activity)) {
                        iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_login_apple_dark);
                    }
                    else {
                        iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_login_apple);
                    }
                    break;
                case "PSDK_SINA":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_sina);
                    break;
                case "PSDK_EMAIL":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_email);
                    break;
                case "PSDK_WECHAT":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_wx);
                    break;
                case "PSDK_QQ":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_qq);
                    break;
                case "PSDK_BAIDU":
                    iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_share_login_baidu);
                    break;
                // Any key that is not a provider constant is treated as an app package name.
                default:
                    bindPackageIcon(key, iconViewHolder);
                    break;
            }

            ((IconViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(key);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

    }

    /**
     * Has no default case, so an unlisted package name sets no image.
     */
    private void bindPackageIcon(final String packageName, IconViewHolder iconViewHolder) {
        switch (packageName) {
            case "com.velreren.video":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_lite_login_iqiyi);
                break;
            case "com.velreren.video.lite":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_fiqiyi);
                break;
            case "com.iqiyi.mall.fanfan":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_fanfanxingqiu);
                break;
            case "com.velreren.video.child":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_qibabu);
                break;
            case "com.iqiyi.acg":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_bada);
                break;
            case "com.iqiyi.paopao":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_paopao);
                break;
            case "com.velreren.game.live":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_boboji);
                break;
            case "tv.pps.mobile":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_suike);
                break;
            case "com.iqiyi.comic":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_manhua);
                break;
            case "com.velreren.video.reader":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_yuedu);
                break;
            case "com.iqiyi.jiandan":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_suikechuangzuo);
                break;
            case "tv.tvguo.androidphone":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_dianshiguo);
                break;
            case "com.iqiyi.ivrcinema.cb":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_iqiyivr);
                break;
            case "com.iqiyi.qixiu":
                iconViewHolder.icon.setImageResource(R.drawable.psdk_qixiu);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so onCreateViewHolder takes its icon-only branch for every row.
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Type 0 is a 39dp square vertical LinearLayout that centres a wrap-content ImageView.
        if (viewType == 0) {
            ImageView img = new ImageView(activity);
            // The tag lets IconViewHolder find the image again with findViewWithTag.
            img.setTag("TAG_IMG");
            int size = StringUtils.dpToPx(39);

            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            container.setGravity(Gravity.CENTER);

            container.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            return new LoginIconAdapter.IconViewHolder(container);

        }

        // Other types get a 136x38dp pill with a 1dp black border; the 19dp radius is half the
        // 38dp height, so both ends are fully round.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(StringUtils.dpToPx(1), 0xff000000);
        int radius = StringUtils.dpToPx(19);
        gradientDrawable.setCornerRadius(radius);

        int width = StringUtils.dpToPx(136);
        int height = StringUtils.dpToPx(38);

        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        parent.setGravity(Gravity.CENTER);

        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            parent.setBackground(gradientDrawable);
        }
        else {
            parent.setBackgroundDrawable(gradientDrawable);
        }

        ImageView img = new ImageView(activity); //图标
        // A 15dp square image, followed by bold 13dp black text placed 5dp to its right.
        int imgSize = StringUtils.dpToPx(15);
        img.setTag("TAG_IMG");
        parent.addView(img, new LinearLayout.LayoutParams(imgSize, imgSize));

        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        text.gravity = Gravity.CENTER_VERTICAL;
        text.leftMargin = StringUtils.dpToPx(5);
        textView.setTextColor(0xff000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTag("TAG_TEXT");
        parent.addView(textView, text);

        return new LoginIconAdapter.TextIconViewHolder(parent);
    }

    /**
     * Finds the image by the TAG_IMG tag set in onCreateViewHolder; the cast holds because only
     * that ImageView carries the tag.
     */
    class IconViewHolder extends LoginIconAdapter.BaseViewHolder {
        ImageView icon;
        IconViewHolder(LinearLayout parent) {
            super(parent);
            icon = (ImageView) parent.findViewWithTag("TAG_IMG");
        }
    }

    /**
     * Both child views are located by tag, but onBindViewHolder never fills them.
     */
    class TextIconViewHolder extends LoginIconAdapter.BaseViewHolder {
        TextView textView;
        ImageView icon;
        TextIconViewHolder(LinearLayout parent) {
            super(parent);
            textView = (TextView)parent.findViewWithTag("TAG_TEXT");
            icon = (ImageView)parent.findViewWithTag("TAG_IMG");
        }
    }

    /**
     * Common base so one adapter can return either holder; it accepts only LinearLayout roots,
     * matching both layouts built in onCreateViewHolder.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(LinearLayout parent) {
            super(parent);
        }
    }
}
