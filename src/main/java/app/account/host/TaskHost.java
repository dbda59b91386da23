/*
 * Declares page-host operations: page type, task clearing, result starts, view wrapping.
 */
package app.account.host;

import android.content.Intent;
import android.view.View;

public interface TaskHost {
    int getPageType();

    void clearTask();

    void startPageForResult(Intent intent, int requestCode);

    View wrapView(View original);
}
