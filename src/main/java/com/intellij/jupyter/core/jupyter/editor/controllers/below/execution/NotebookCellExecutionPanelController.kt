package com.intellij.jupyter.core.jupyter.editor.controllers.below.execution

import com.intellij.jupyter.core.jupyter.actions.utils.JupyterDebugger
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.JupyterCoroutine
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.visualization.ui.EditorCell
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.SpinningProgressIcon
import com.intellij.ui.components.JBBox
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import java.awt.Point
import java.awt.event.MouseEvent
import java.util.concurrent.CancellationException
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotebookCellExecutionPanelController(initialEditorCell: EditorCell) : Disposable {
  @Volatile
  var editorCell: EditorCell? = initialEditorCell

  private val scope = JupyterCoroutine.Utils.scope.childScope("Jupyter.BelowCellInlayController")
  private val component = JBBox(BoxLayout.X_AXIS)
  private val executionLabel = JLabel().apply {
    font = EditorUtil.getEditorFont().deriveFont(EditorUtil.getEditorFont().size2D * 0.9f)
    foreground = UIUtil.getLabelInfoForeground()
  }

  private var updateElapsedTimeJob: Job? = null

  init {
    // Cancelling the scope also ends the elapsed-time loop.
    Disposer.register(this) {
      scope.cancel(CancellationException("Disposed NotebookCellExecutionPanelController"))
    }
    executionLabel.accessibleContext.accessibleName = "ExecutionLabel"
    component.add(executionLabel)

    // Passing this as the disposable ties the listener's lifetime to this controller.
    initialEditorCell.executionStatus.afterChange(this) {
      updateExecutionStatus()
    }
    // Show the current status now, and start the timer if the cell is already running.
    updateExecutionStatus()
  }

  @RequiresEdt
  fun updateExecutionStatus() {
    ThreadingAssertions.assertEventDispatchThread()
    // Once disposed, late listener calls or a pending loop pass do nothing.
    val editorCell = editorCell ?: return

    val executionStatus = editorCell.executionStatus.get()
    if (executionStatus.status == ProgressStatus.RUNNING) {
      startElapsedTimeUpdateIfNotStarted()
    }
    else {
      stopElapsedTimeUpdate()
    }

    // For a running cell with a loading icon, we don't want to refresh an icon we already have.
    // Otherwise, the spinning animation will start over.
    val newIcon = ExecutionStatusTextProvider.calculateIcon(executionStatus)
    if (newIcon !is SpinningProgressIcon || executionLabel.icon !is SpinningProgressIcon) {
      executionLabel.icon = newIcon
    }

    // A blank label becomes null, so no text is shown.
    executionLabel.text = ExecutionStatusTextProvider.calculateLabel(executionStatus, isUnderDebugger())?.takeIf { it.isNotBlank() }

    val newTipText = ExecutionStatusTextProvider.calculateTooltip(executionStatus)?.takeIf { it.isNotBlank() }
    // Only touch the tooltip when its text changes, so the 200 ms refresh does not send synthetic
    // mouse events on every tick.
    if (newTipText != executionLabel.toolTipText) {
      executionLabel.toolTipText = newTipText
      if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
        // mousePosition is null when the cursor is outside the label, so no nudge happens then.
        executionLabel.mousePosition?.let { executionLabel.nudgeTooltip(it) }
      }
    }

    component.invalidate()
  }

  @RequiresEdt
  private fun JComponent.nudgeTooltip(p: Point) {
    // It looks like the stupidest way to force the tooltip to update, but it does work
    // DON'T TOUCH IT! NONE OF THE "PROTOCOL-RIGHT" WAYS WORK!
    // when the tooltip text appears, if the cursor doesn't move, we need to nudge it to make it "reappear" and update the text
    // Needs to be done with all three at once:
    //  * the function has to be called when the EDT is free,
    //  * the function has to run on EDT
    //  * the function has to generate synthetic events.
    val timestamp = System.currentTimeMillis()
    // Move one pixel right, then back, so the cursor ends where it was and the timestamps still
    // differ.
    val e1 = MouseEvent(this, MouseEvent.MOUSE_MOVED, timestamp, 0, p.x + 1, p.y, 0, false)
    val e2 = MouseEvent(this, MouseEvent.MOUSE_MOVED, timestamp + 1, 0, p.x, p.y, 0, false)
    this.dispatchEvent(e1)
    this.dispatchEvent(e2)
  }

  @RequiresEdt
  private fun stopElapsedTimeUpdate() {
    ThreadingAssertions.assertEventDispatchThread()
    updateElapsedTimeJob?.cancel()
    updateElapsedTimeJob = null
  }

  @RequiresEdt
  private fun startElapsedTimeUpdateIfNotStarted() {
    ThreadingAssertions.assertEventDispatchThread()
    // Reuse the job only while it is still active; a missing, cancelled or completed job is
    // replaced by a new loop.
    if (updateElapsedTimeJob != null && updateElapsedTimeJob?.isCancelled != true && updateElapsedTimeJob?.isCompleted == false) {
      return
    }
    // Runs until stopElapsedTimeUpdate cancels it or the scope is cancelled. Each pass re-enters
    // updateExecutionStatus, which returns here early because the job is active.
    updateElapsedTimeJob = scope.launch {
      while (true) {
        withContext(Dispatchers.EDT) {
          updateExecutionStatus()
        }
        delay(UPDATE_ELAPSED_TIME_DELAY)
      }
    }
  }

  fun getComponent(): JBBox = component

  private fun isUnderDebugger(): Boolean {
    val editorCell = editorCell ?: return false
    val editor = editorCell.editor
    val project = editor.project ?: return false
    val notebookFile = editor.notebookFileOrNull ?: return false
    return JupyterDebugger.isUnderDebugger(project, notebookFile)
  }

  override fun dispose() {
    // Clear the cell first so any update that is still running returns early.
    editorCell = null
    component.parent?.remove(component)
    stopElapsedTimeUpdate()
  }

  companion object {
    /**
     * 200 ms gives five refreshes per second.
     */
    private const val UPDATE_ELAPSED_TIME_DELAY = 200L
  }
}
