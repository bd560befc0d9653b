package com.intellij.jupyter.core.jupyter.data.input

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.util.Key
import java.nio.file.Path

/** The file picked for a data input cell about to be inserted, kept on the editor until the cell exists. */
internal val SELECTED_FILE_KEY: Key<Path> = Key.create("JUPYTER_DATA_INPUT_SELECTED_FILE")

/** Attaching a table data file to a data input cell. */
object JupyterAttachNewFileAction {
  // The descriptor is a getter, so every read builds a fresh one and changes made by one caller
  // reach no other.
  object Util {
    /** Single files of the table formats the drop handlers read. */
    val tableDataFileChooserDescriptor: FileChooserDescriptor
      get() = FileChooserDescriptor(true, false).withExtensionFilter("csv", "tsv", "json", "xlsx", "xls", "parquet", "feather")
  }
}
