/*
 * Creates a new OkHttpStack on every createStack call, passing the context and builder straight
 * through.
 */
package org.velreren.net.okhttp;

import android.content.Context;

import org.velreren.net.HttpManager;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.HttpStackFactory;

public class OkHttpStackFactory implements HttpStackFactory {
    @Override
    public HttpStack createStack(Context context, HttpManager.Builder builder) {
        return new OkHttpStack(context, builder);
    }
}
