/*
 * Host hook that opens a page by string path or int id.
 */
package com.iqiyi.passportsdk.host;

import android.content.Context;

public interface Navigator {
    void startPage(Context context, String path);

    void startPageById(Context context, int id);
}
