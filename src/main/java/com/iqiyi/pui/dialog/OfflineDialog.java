/*
 * Logs the user out and shows a dialog built from its arguments. The message has a highlighted
 * part and sits above a struck-through secondary text. The left button closes the dialog. The
 * right button sends a pingback, opens the link through the account manager's webview action and
 * closes. Views are bound in onResume, so the logout and the page pingback run on each resume
 * while the message is non-empty. Any dismissal calls the optional close listener with the root
 * view.
 */
package com.iqiyi.pui.dialog;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.android.video.ui.account.R;

public class OfflineDialog extends DialogFragment {

    private String msg;
    private String msgHighlight;
    private String subMsg;
    private String linkUrl;
    private int msgType;
    private View rootView;

    /**
     * Type 1 gets one track name, and every other type, including the default 0, gets the other.
     */
    private String trackName(){
        String strTrackName ;
        if(msgType == 1){
            strTrackName = "offline-devmain";
        }else{
            strTrackName = "offline-devover";
        }
        return strTrackName;
    }

    private void bindViews() {

        TextView tvLeft = rootView.findViewById(R.id.tv_left);
        TextView tvRight = rootView.findViewById(R.id.tv_right);

        TextView voriginPrice = rootView.findViewById(R.id.tv_origin_price);
        TextView tvText = rootView.findViewById(R.id.tv_text);
        TextView vTop = rootView.findViewById(R.id.v_top);

        // With an empty msg nothing is bound and no logout happens. dismiss is called at once.
        if (StringUtils.isEmpty(msg)) {
            dismiss();
            return;
        }
        // The logout comes before any view is filled in and runs on every bind with a non-empty
        // message.
        PassportFacade.logoutWithReason(true, UserInfo.UserStatus.LOGOUT);
        // Wraps each occurrence of the highlight in a font tag, then renders the message as HTML.
        // Example: msg "Only 3 left" with highlight "3" becomes "Only <font
        // color='#ff5533'>3</font> left". A null highlight renders msg unchanged.
        tvText.setText(Html.fromHtml(msgHighlight == null ? msg : msg.replace(msgHighlight, "<font color='#ff5533'>" + msgHighlight + "</font>")));
        voriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        voriginPrice.setText(subMsg);

        ImageView top_image = rootView.findViewById(R.id.container);
        String imageUrl = StringUtils.getSecretValue("device_offline_dialog_header.png");
        LogUtils2.log("OfflineDialog--->", "local top image Url is : " + imageUrl);
        // A non-empty local file path swaps the top text for the image loaded from that file.
        if (!StringUtils.isEmpty(imageUrl)) {
            vTop.setText("");
            top_image.setImageURI(Uri.parse("file://" + imageUrl));
        }

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass trackName, and only the event name depends on the type.
                if (msgType == 1) {
                    Pingback2.sendPingback("offline-devmain-sale", "Passport", trackName());

                } else {
                    Pingback2.sendPingback("offline-devover-sale", "Passport", trackName());
                }
                openLink(linkUrl);
                dismiss();
            }
        });

        // Sent on each bind, so every resume counts as a new display.
        Pingback2.sendSimplePingback(trackName());

    }

    private void openLink(String url) {
        // The account manager receives an action of "webview" along with the target url.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("url", url);
        PassportFacade.getAccountManager().handleAction(bundle);
    }

    private View.OnClickListener closeListener;

    /**
     * Called from onDismiss for every way the dialog closes, not only the buttons.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.psdk_dialog_offline, container, false);
        Bundle bundle = getArguments();
        // Without arguments, every field keeps its default and msg is null, so bindViews dismisses
        // at once.
        if (bundle != null) {
            msg = bundle.getString("msg");
            msgHighlight = bundle.getString("msg_highlight");
            subMsg = bundle.getString("sub_msg");
            linkUrl = bundle.getString("link_url");
            msgType = bundle.getInt("msg_type");
        }

        // requestFeature has to run before the dialog gets its content view, which DialogFragment
        // sets after onCreateView returns.
        if (requireDialog().getWindow() != null) {
            requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        requireDialog().setCanceledOnTouchOutside(false);
        requireDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (closeListener != null) {
            // The root view is passed as the clicked view.
            closeListener.onClick(rootView);
        }
    }

    @Override
    public void onResume() {
        // Binding runs before super.onResume on every resume.
        bindViews();
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // Adds the dialog with commitAllowingStateLoss, so showing it after the host has saved its
        // state does not throw.
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
