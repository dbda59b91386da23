/*
 * Supplies a lazily created delegate whose context unwrap returns its argument and whose image
 * preparation does nothing. Its tasks run in order on a single background HandlerThread that
 * starts on the first post, and the task name is ignored.
 */
package org.velreren.context.executor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

public class DefaultContextProvider implements ContextProvider {
	
	private ContextDelegate delegate;

	@Override
	public ContextDelegate getDelegate() {
		// The lazy creation is not synchronized, unlike the thread setup in postTask.
		if (delegate == null) {
			delegate = new DefaultContextDelegate();
		}
		return delegate;
	}
	
	private static class DefaultContextDelegate implements ContextDelegate {
		
		private HandlerThread thread;
		private Handler handler;
		private final Object lock = new Object();

		@Override
		public Context unwrapContext(Context context) {
			return context;
		}
		
		@Override
		public void prepareImage(ImageView view) {
			
		}
		
		@Override
		public void postTask(Runnable r, String tname) {
			// the worker thread is created lazily on first use
			synchronized (lock) {
				// The thread and handler are created together under the lock, so concurrent first
				// posts start only one thread.
				if (thread == null) {
					thread = new HandlerThread("NovaContextExecutor");
					thread.start();
					handler = new Handler(thread.getLooper());
				}
			}
			
			handler.post(r);
		}
		
	}
}
