// Stand-in for the notebook platform's editor view helpers, so that the plug-in runs outside the IDE.
package com.intellij.notebooks.visualization.ui

import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.openapi.editor.Editor

/** The view updater of [editor], made on first use. */
fun getNotebookViewUpdater(editor: Editor): NotebookViewUpdater = NotebookViewUpdater.install(editor)

/** The notebook editor over this editor. */
val Editor.notebookEditor: DecoratedEditor
  @JvmName("notebookEditorProperty") get() = DecoratedEditor.get(this)

fun Editor.getNotebookEditor(): DecoratedEditor = DecoratedEditor.get(this)

/** The editor's cells as a notebook, once its cell manager is installed. */
fun getNotebook(editor: Editor): EditorNotebook? = NotebookCellInlayManager.get(editor)?.notebook
