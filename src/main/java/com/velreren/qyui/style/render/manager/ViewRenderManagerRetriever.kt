/*
 * Hands out one render manager per lifecycle owner, and one shared default renderer for contexts
 * that are not owners. Managers are kept newest-first in a list, each paired with a weak reference
 * to its owner. getManagerFor reuses a matching entry or creates one through the factory, then
 * registers this retriever as a lifecycle observer on the main thread. On the owner's ON_DESTROY,
 * onStateChanged releases that owner's managers and drops them from the list. Errors in these
 * steps are rethrown only when QyUiConfig.isDebugChecked() is true and are otherwise swallowed.
 */
package com.velreren.qyui.style.render.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import com.velreren.qyui.config.QyUiConfig
import com.velreren.qyui.style.manager.StyleHolder
import java.lang.ref.WeakReference
import java.util.LinkedList

class ViewRenderManagerRetriever internal constructor(mQyUi: StyleHolder, renderFactory: RenderFactory?) : LifecycleEventObserver {

    /**
     * Each entry pairs a weakly held owner with its manager. addFirst puts the newest entry at the
     * head, which getManagerFor checks first.
     */
    private val managers: LinkedList<Pair<WeakReference<LifecycleOwner?>, RenderManager>> = LinkedList()
    private val qyUi: StyleHolder = mQyUi
    /**
     * Lazily built default renderer, shared by every context that is not a LifecycleOwner.
     */
    private val rootManager = lazy { DefaultViewRenderer(qyUi, QyUiConfig.getContext()) }
    private val factory: RenderFactory = renderFactory ?: DEFAULT_FACTORY
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        private val DEFAULT_FACTORY: RenderFactory = object : RenderFactory {
            // The default factory ignores the lifecycle owner and builds a plain RenderManager for
            // the context.
            override fun create(qyUi: StyleHolder, lifecycleOwner: LifecycleOwner, context: Context) = RenderManager(qyUi, context)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event): Unit {
        if (Lifecycle.Event.ON_DESTROY == event) {
            try {
                // Iterates over a copy so that managers.remove can change the list during the loop
                // without a ConcurrentModificationException.
                for (entity in LinkedList(managers)) {
                    // Entries whose owner has been collected have a null referent; they are
                    // skipped here, not removed.
                    if (entity.first.get() != null && entity.first.get() == source) {
                        entity.second.release()
                        managers.remove(entity)
                    }
                }
            } catch (e: Exception) {
                if (QyUiConfig.isDebugChecked()) {
                    throw e
                }
            }
        }
    }

    fun getManager(context: Context): ViewRenderer {
        // A lifecycle-aware context gets its own manager; every other context shares rootManager.
        if (context is LifecycleOwner) {
            return getManagerFor(context, context)
        }
        // Sets the context before rootManager is first read, since its lazy initializer reads
        // QyUiConfig.getContext().
        if (QyUiConfig.getContext() == null) {
            QyUiConfig.setContext(context.applicationContext)
        }
        return rootManager.value
    }

    fun getManagerFor(lifecycleOwner: LifecycleOwner, context: Context): ViewRenderer {
        if (managers.size > 0) {
            // Fast path: the head is the most recently created entry, so repeated calls for the
            // same owner return without a scan.
            managers.first.takeIf { it.first.get() != null && lifecycleOwner == it.first.get() }?.let {
                return it.second
            }
            // Otherwise a linear scan runs, matching owners by equals.
            managers.find { it.first.get() != null && it.first.get() == lifecycleOwner }?.let {
                return it.second
            }
        }
        val mRenderManager = factory.create(qyUi, lifecycleOwner, context)
        // The entry is stored before observation is registered, so a lookup for the same owner
        // right after this call returns this manager.
        managers.addFirst(Pair(WeakReference(lifecycleOwner), mRenderManager))

        try {
            // Registration is posted to the main thread because Lifecycle observers must be added
            // there. Removing before adding re-registers this retriever if it was already
            // observing this owner.
            mainHandler.post(object : Runnable {
                override fun run() {
                    try {
                        // The qualified this is needed because a plain this inside the object
                        // expression refers to the Runnable.
                        lifecycleOwner.lifecycle.removeObserver(this@ViewRenderManagerRetriever)
                        lifecycleOwner.lifecycle.addObserver(this@ViewRenderManagerRetriever)
                    } catch (e: Exception) {
                        if (QyUiConfig.isDebugChecked()) {
                            throw e
                        }
                    }
                }
            })
        } catch (e: Exception) {
            // If posting fails outside debug-checked mode, the manager is still returned, but
            // without lifecycle observation.
            if (QyUiConfig.isDebugChecked()) {
                throw e
            }
        }
        return mRenderManager
    }
}
