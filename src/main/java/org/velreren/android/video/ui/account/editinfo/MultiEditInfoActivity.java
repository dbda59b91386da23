/*
 * Hosts profile-editing fragments in a portrait-only activity, starting with
 * MultiEditInfoNameIconUI. showFragment and a back-stack listener keep currentFragment in step
 * with the fragment in the container. onKeyDown uses that field to show the fragment's exit dialog
 * instead of the default Back handling.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.pexui.editinfo.MultiEditInfoNameIconUI;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class MultiEditInfoActivity extends AccountBaseActivity {
    /**
     * Updated when a fragment is pushed and again whenever the back stack changes, so it stays in
     * step after pops.
     */
    private Fragment currentFragment;

    /**
     * currentFragment is set as soon as the commit is queued, so onKeyDown sees the new fragment
     * immediately. Pass addToBackStack as true to make Back return to the previous fragment.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        this.currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.psdk_fragments);
        // showFragment records only pushes, so after a pop this listener reads the container again
        // to learn which fragment is now showing.
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                this.currentFragment = getSupportFragmentManager().findFragmentById(R.id.container));
        // The first fragment is not put on the back stack, so Back with nothing stacked reaches
        // onKeyDown with this fragment current.
        showFragment(new MultiEditInfoNameIconUI(), "MultiEditInfoNameIconUI", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = this.currentFragment;
            // Back is consumed only while the name and icon fragment is current; any other
            // fragment falls through to the default handling.
            if (fragment instanceof MultiEditInfoNameIconUI) {
                ((MultiEditInfoNameIconUI) fragment).showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
