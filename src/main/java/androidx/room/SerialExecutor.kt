package androidx.room

import arch.AppContainer
import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * An [Executor] that runs the submitted tasks one at a time, in the order they were submitted.
 */
class SerialExecutor : Executor {
    val tasks = java.util.ArrayDeque<Runnable>()
    /**
     * The wrapped task currently handed to the shared executor, or null when the queue is idle.
     */
    var active: Runnable? = null
    val lock = Any()

    fun scheduleNext() {
        synchronized(lock) {
            active = tasks.poll()
            if (active != null) {
                AppContainer.instance().runtime.executor.execute(active)
            }
        }
    }

    override fun execute(command: Runnable) {
        synchronized(lock) {
            // The wrapper calls scheduleNext when the command ends, which chains the next queued
            // task.
            tasks.offer(TaskDispatcher(0, command, this))
            // When a task is already active, its wrapper starts this one later.
            if (active == null) {
                scheduleNext()
            }
        }
    }
}
