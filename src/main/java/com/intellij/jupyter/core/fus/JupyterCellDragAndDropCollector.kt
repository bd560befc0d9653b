/*
 * Counts drag-and-drop drops of notebook cells in the usage statistics, through one event that
 * carries no parameters.
 */
package com.intellij.jupyter.core.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropEvent
import com.intellij.notebooks.visualization.ui.cellsDnD.CellDropTarget

object JupyterCellDragAndDropCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup(
    id = "jupyter.cell.dnd",
    version = 1
  )

  private val CELL_DROPPED_EVENT = GROUP.registerEvent(
    eventId = "cell.dropped"
  )

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  fun logCellDropped(
    event: CellDropEvent
  ) {
    // A drop whose target is NoCell is not counted, so only drops onto a cell reach the log; the
    // event records nothing about the drop itself.
    if (event.targetCell is CellDropTarget.NoCell) return
    CELL_DROPPED_EVENT.log()
  }
}
