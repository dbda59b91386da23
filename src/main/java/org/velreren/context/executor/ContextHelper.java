/*
 * Static entry points that forward to the provider's delegate; with no delegate, wrapContext
 * returns its argument and the other calls do nothing.
 */
package org.velreren.context.executor;

import android.content.Context;
import android.widget.ImageView;

public class ContextHelper {
	
	/**
	 * Only assigned here, so getDelegate always goes through DefaultContextProvider.
	 */
	private static ContextProvider provider = new DefaultContextProvider();
	
	public static Context wrapContext(Context c) {
		ContextDelegate delegate = getDelegate();
		if (delegate != null) {
			return delegate.unwrapContext(c);
		}
		return c;
	}

	private static ContextDelegate getDelegate() {
		if (provider != null) {
			return provider.getDelegate();
		}
		return null;
	}
	
	public static void prepareImage(ImageView view) {
		ContextDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.prepareImage(view);
		}
	}
	
	public static void postTask(Runnable r, String name) {
		ContextDelegate delegate = getDelegate();
		if (delegate != null) {
			delegate.postTask(r, name);
		}
	}
}
