/*
 * Hooks for context substitution, image loading into an ImageView and running tasks in the
 * background.
 */
package org.velreren.context.executor;

import android.content.Context;
import android.widget.ImageView;

public interface ContextDelegate {
	
	public Context unwrapContext(Context context);
	
	public void prepareImage(ImageView view);
	
	public void postTask(Runnable r, String tname);
}
