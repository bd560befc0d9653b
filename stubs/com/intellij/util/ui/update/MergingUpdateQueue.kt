// Stand-in for the host IDE's merging update queue, so that the plug-in runs outside the IDE.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.Timer
import java.util.TimerTask
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * Collects updates for [mergingTimeSpan] ms, keeping the last of equal identity, then runs them on the EDT
 * in the order first queued. Disposed with [parent].
 */
class MergingUpdateQueue(
  val name: String,
  private val mergingTimeSpan: Int,
  isActive: Boolean,
  modalityStateComponent: JComponent?,
  parent: Disposable? = null,
) : Disposable {
  private val pending = LinkedHashMap<Any, Update>()
  private val timer = Timer("MergingUpdateQueue $name", true)
  private var scheduled: TimerTask? = null
  /**
   * Fixed here, so an inactive queue runs updates only on flush(); the IDE's queue runs them once
   * it is activated.
   */
  private val active = isActive
  private var disposed = false

  init {
    if (parent != null) Disposer.register(parent, this)
  }

  /** [activationComponent] and [executeInDispatchThread] make no difference here: updates always run on the EDT. */
  constructor(name: String, mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?, parent: Disposable?,
              activationComponent: JComponent?, executeInDispatchThread: Boolean) : this(name, mergingTimeSpan, isActive, modalityStateComponent, parent)

  fun queue(update: Update) {
    synchronized(pending) {
      if (disposed) return
      pending.remove(update.identity)
      pending[update.identity] = update
      if (active && scheduled == null) schedule()
    }
  }

  private fun schedule() {
    scheduled = object : TimerTask() {
      override fun run() {
        synchronized(pending) { scheduled = null }
        SwingUtilities.invokeLater { flush() }
      }
    }.also { timer.schedule(it, mergingTimeSpan.toLong().coerceAtLeast(0)) }
  }

  /** Runs the pending updates now, on the calling thread. */
  fun flush() {
    val updates = synchronized(pending) { pending.values.toList().also { pending.clear() } }
    updates.forEach { it.run() }
  }

  override fun dispose() {
    synchronized(pending) { disposed = true; pending.clear() }
    timer.cancel()
  }
}
