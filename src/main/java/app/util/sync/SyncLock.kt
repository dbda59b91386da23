package app.util.sync

import java.util.concurrent.locks.ReentrantLock

/**
 * The lock that guards a core-file manager's file lists.
 */
class SyncLock : ReentrantLock()
