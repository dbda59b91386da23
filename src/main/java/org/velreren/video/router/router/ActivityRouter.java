package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.velreren.video.router.intent.QYIntent;

/**
 * Opens the activity that handles a route URL, or a registered business page described by a
 * registry JSON (handed to the page as the "reg_key" extra). A route nothing handles is logged and
 * left.
 */
public class ActivityRouter {

    public static final String REGISTRY_URL = "iqiyi://router/registry";

    private static final ActivityRouter INSTANCE = new ActivityRouter();

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    public boolean start(Context context, QYIntent qyIntent) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qyIntent.getUrl()));
        intent.putExtras(qyIntent.getExtras());
        return launch(context, intent);
    }

    public boolean start(Context context, String registryJson) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(REGISTRY_URL));
        intent.putExtra("reg_key", registryJson);
        return launch(context, intent);
    }

    private boolean launch(Context context, Intent intent) {
        if (context == null) {
            return false;
        }
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.w("ActivityRouter", "no page for " + intent.getData());
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
