/*
 * Keeps the animations registered through the AnimatableListener callback in step with the
 * activity lifecycle. Each one is held only by a weak reference, cleared entries are pruned
 * whenever a new one is added, and every live one is stopped in onPause and started again in
 * onResume.
 */
package org.velreren.android.video.ui.account.base;

import android.graphics.drawable.Animatable;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.velreren.basecore.widget.QiyiDraweeView;

public abstract class AccountBaseActivity extends PBActivity implements QiyiDraweeView.AnimatableListener {
	/**
	 * Weak references let registered animations be collected once nothing else holds them. Every
	 * read or write of this set happens while synchronized on it.
	 */
	Set<WeakReference<Animatable>> animatables = new HashSet<>();

	@Override
	public void addAnimatable(Animatable animatable) {
		synchronized (animatables) {
			// Remove all animatables that have been GC'd
			final Iterator<WeakReference<Animatable>> iterator = animatables.iterator();

			while (iterator.hasNext()) {
				if (iterator.next().get() == null) {
					iterator.remove();
				}
			}
			// Add the new animatable
			animatables.add(new WeakReference<Animatable>(animatable));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		synchronized (animatables) {
			// Loop over all animatables and stop them
			for (WeakReference<Animatable> reference : animatables) {
				Animatable animatable = reference.get();
				if (animatable != null) {
					animatable.stop();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		synchronized (animatables) {
			// Loop over all animatables and start them
			for (WeakReference<Animatable> reference : animatables) {
				Animatable animatable = reference.get();
				if (animatable != null) {
					animatable.start();
				}
			}
		}
	}
}
