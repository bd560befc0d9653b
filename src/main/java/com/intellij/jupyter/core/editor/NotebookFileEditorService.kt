/*
 * Wires notebook features into a newly created notebook editor through one entry point that the
 * application-level service exposes. Setup stops early if the editor has no notebook file or no
 * notebook model. Otherwise it installs components in a fixed order. UI-side parts, meaning the
 * cell inlay manager with its postprocessors, detectors, toolbars and markdown editing, are
 * installed only outside backend product mode. The rest runs in every mode, and setup ends with
 * choosing the editor mode, restoring a remote session and reporting usage.
 */
package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.core.impl.actions.NotebookCellDropHandler
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.core.impl.file.singleFile.JupyterFileSaveChangeListener
import com.intellij.jupyter.core.editor.markdown.MarkdownNotebookPostprocessor
import com.intellij.jupyter.core.editor.ui.NotebookCellMarkerDecorator
import com.intellij.jupyter.core.executor.JupyterExecutionState
import com.intellij.jupyter.core.executor.kernel.session.restore.JupyterRestoreRemoteSessionWatch
import com.intellij.jupyter.core.fus.JupyterFeatureCollectorManager
import com.intellij.jupyter.core.jupyter.connections.execution.notebook.JupyterNotebookConnectionListener
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputNotebookPostprocessor
import com.intellij.jupyter.core.jupyter.editor.JupyterEditorInitializationFlag
import com.intellij.jupyter.core.jupyter.editor.JupyterIntervalPointerChangeListener
import com.intellij.jupyter.core.jupyter.editor.controllers.above.JupyterAboveCellToolbarManager
import com.intellij.jupyter.core.jupyter.editor.outputs.colorThemes.JupyterOutputsColorThemeManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.client.JupyterWebViewClient
import com.intellij.jupyter.core.jupyter.editor.providers.execution.ExecutionStateNotebookPostprocessor
import com.intellij.jupyter.core.jupyter.editor.providers.execution.NotebookEditorCellExecutionDetector
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.inlays.progress.JupyterProgressStatusChangeNotificator
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureViewUpdater
import com.intellij.jupyter.core.jupyter.trust.JupyterNotebookTrustManager
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import com.intellij.notebooks.ui.editor.actions.command.mode.setMode
import com.intellij.notebooks.visualization.EditorNotebookPostprocessor
import com.intellij.notebooks.visualization.JupyterBeforeEditorDisposable
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLinesProvider
import com.intellij.notebooks.visualization.cellSelectionModel
import com.intellij.notebooks.visualization.NotebookEditorAppearanceProvider
import com.intellij.notebooks.visualization.isEmpty
import com.intellij.notebooks.visualization.ui.DecoratedEditor
import com.intellij.notebooks.visualization.ui.NotebookViewUpdater
import com.intellij.notebooks.visualization.ui.NotebookVisibleCellsBatchUpdater
import com.intellij.notebooks.visualization.ui.providers.bounds.JupyterBoundsChangeHandler
import com.intellij.notebooks.visualization.ui.providers.hover.NotebookEditorCellHoverDetector
import com.intellij.notebooks.visualization.ui.providers.scroll.NotebookEditorScrollEndDetector
import com.intellij.notebooks.visualization.ui.providers.selection.NotebookEditorCellSelectionDetector
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.impl.EditorMarkupModelImpl
import com.intellij.platform.ide.productMode.IdeProductMode

@Service
class NotebookFileEditorService {
  /**
   * Initialize integration of the Notebook features in a given editor
   */
  fun onNotebookFileEditorCreated(editor: EditorImpl) {
    val file = editor.notebookFileOrNull ?: return
    if (IdeProductMode.isFrontend()) {
      // On the frontend, the backing file is loaded or reused and tied to the editor's disposable
      // before the notebook model is looked up below.
      BackedNotebookVirtualFile.getOrLoadForDisposable(file.file, editor.disposable)
    }
    // When there is no notebook model, setup returns here, after the frontend file loading has
    // already run.
    val notebook = editor.notebookOrNull ?: return
    JupyterFeatureCollectorManager.getInstance().notebookEditorCreated(editor)
    JupyterBeforeEditorDisposable.create(editor)
    JupyterFileSaveChangeListener.setup(editor)
    NotebookCellLinesProvider.install(editor)
    NotebookEditorAppearanceProvider.install(editor)
    JupyterWebViewClient.install(editor)
    // In backend mode the view updater and cell marker decorator are skipped, while pointer
    // listeners and gutter setup still run.
    if (!IdeProductMode.isBackend()) {
      NotebookViewUpdater.install(editor)
    }
    JupyterOutputsColorThemeManager.install(editor, editor.disposable)
    if (!IdeProductMode.isBackend()) {
      NotebookCellMarkerDecorator.attach(editor)
    }
    JupyterIntervalPointerChangeListener.install(editor)
    setupGutter(editor)

    // The property is read only for the effect of its getter; the value is discarded.
    editor.cellSelectionModel

    if (!IdeProductMode.isBackend()) {

      JupyterNotebookTrustManager.install(editor)

      JupyterAboveCellToolbarManager.install(editor)

      JupyterBoundsChangeHandler.install(editor)

      // These postprocessors are handed to the inlay manager in this order.
      val postprocessors: List<EditorNotebookPostprocessor> = listOf(MarkdownNotebookPostprocessor(), ExecutionStateNotebookPostprocessor(),
                                                                     JupyterDataInputNotebookPostprocessor())
      // This one manager instance is shared by DecoratedEditor and the hover, selection and
      // execution detectors, all installed before initialize is called.
      val manager: NotebookCellInlayManager = NotebookCellInlayManager.install(editor, postprocessors)
      DecoratedEditor.install(editor, manager)
      JupyterStructureViewUpdater.install(editor)
      JupyterExecutionState.install(editor)
      JupyterProgressStatusChangeNotificator.install(editor)
      NotebookEditorCellHoverDetector.install(manager)
      NotebookEditorCellSelectionDetector.install(manager)
      NotebookEditorCellExecutionDetector.install(manager)
      NotebookEditorScrollEndDetector.install(editor)
      NotebookVisibleCellsBatchUpdater.install(editor)

      // Initialization comes after every manager-dependent installer and before the toolbar
      // manager and Jupyter listeners are added.
      manager.initialize()

      NotebookCellMarkerDecorator.attach(editor)

      NotebookToolbarManager.install(editor)
      // Jupyter listeners are attached only after the manager is initialized, so output events
      // reach a manager that is ready.
      manager.addJupyterListeners()

      NotebookMarkdownEditorManager.install(editor)

      NotebookCellDropHandler.install(editor)
    }

    // The context menu mouse manager and execution history provider are set up in every product
    // mode.
    installNotebookContextMenuMouseManager(editor)

    JupyterExecutionHistoryProvider.getOrInstall(editor)

    // The initialization flag is installed before the created-callback fires, so callback code can
    // see that the editor is initialized.
    JupyterEditorInitializationFlag.install(editor)
    NotebookEditorCreatedCallback.call(editor)

    // Without a project, the file listener service is not touched.
    editor.project?.let {
      NotebookFileListenerService.getInstance(it).installListenerIfNeeded()
    }

    // Turns off code lens for this editor through user data on the editor itself.
    editor.putUserData(EditorMarkupModelImpl.DISABLE_CODE_LENS, true)

    JupyterCaretAutoMoveController.install(editor)
    JupyterNotebookConnectionListener.initFor(editor)
    setEditorMode(editor)
    // The watch is installed before the restore attempt, which runs only when restoring is
    // enabled.
    JupyterRestoreRemoteSessionWatch.install(editor)
    JupyterRestoreRemoteSessionWatch.restoreSessionIfEnabled(editor)
    JupyterFeatureCollectorManager.getInstance().notebookFullyLoaded(editor)
    JupyterFeatureCollectorManager.getInstance().collectUsageInfo(editor, notebook)
  }

  /**
   * Puts line numbers after gutter icons, turns off the gutter background and installs the Jupyter
   * line number converter.
   */
  private fun setupGutter(editor: EditorImpl) {
    editor.settings.isLineNumbersAfterIcons = true
    editor.gutterComponentEx.setPaintBackground(false)
    JupyterLineNumberConverterSetter.setConverterToEditor(editor)
  }

  private fun setEditorMode(editor: EditorImpl) {
    // An editor that isEmpty reports as empty opens in EDIT mode so typing can start at once; any
    // other notebook opens in COMMAND mode.
    if (editor.isEmpty()) {
      editor.setMode(NotebookEditorMode.EDIT)
    }
    else {
      editor.setMode(NotebookEditorMode.COMMAND)
    }
  }

  companion object {
    /**
     * Returns the application-level service instance that editor creation code uses to call
     * onNotebookFileEditorCreated.
     */
    fun getInstance(): NotebookFileEditorService = service()
  }
}
