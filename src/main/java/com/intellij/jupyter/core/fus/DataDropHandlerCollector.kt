/*
 * Records a usage-statistics counter event when dropping table data creates a reading cell,
 * tagging it with the handler class, the cell count and the file type. The event is registered
 * once in its group, and callers report through readingTableDataCellCreated.
 */
package com.intellij.jupyter.core.fus

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.ClassEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.IntEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandler
import com.intellij.openapi.fileTypes.FileType

internal object DataDropHandlerCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("ds.data.dnd", 1)

  private val csvDropHandler = EventFields.Class("drop_handler")

  private val numberOfCells = EventFields.Int("number_of_cells")

  private val csvReadingCellCreated = GROUP.registerEvent("csv.reading.cell.created", csvDropHandler, numberOfCells, EventFields.FileType)

  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  fun readingTableDataCellCreated(tableDataFileDropHandler: TableDataFileDropHandler?, numberOfCells: Int, fileType: FileType) {
    // A null handler still logs the event, recording Unit's class in the handler field.
    val handlerClass = tableDataFileDropHandler?.javaClass ?: Unit::class.java
    csvReadingCellCreated.log(handlerClass, numberOfCells, fileType)
  }
}
