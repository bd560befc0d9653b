/*
 * Configures each newly opened Jupyter notebook or console text editor and ties some of that setup
 * to the editor's lifetime. onEditorCreated applies settings, colors and listeners right away. It
 * registers the editor with the notebook's file, picks console or notebook popup groups, and
 * finally switches view-only mode. Three steps run later: the caret move on the EDT, the PSI and
 * cell-count check once the document is committed, and the panel display when the component is
 * first shown. The proNotificationPanel field is shared by initProFeatures and the deferred
 * display callback.
 */
package com.intellij.jupyter.core.jupyter.editor.customizer

import com.intellij.codeWithMe.ClientId
import com.intellij.jupyter.core.console.JupyterConsoleUtil
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.NotebookCefHealthManager
import com.intellij.jupyter.core.jupyter.editor.FocusEditorComponentCaretListener
import com.intellij.jupyter.core.jupyter.editor.JupyterCustomEditorColorsScheme
import com.intellij.jupyter.core.jupyter.editor.JupyterEditorCustomizer
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.editor.SelectClickedCellEventDispatcher
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchEdt
import com.intellij.jupyter.core.jupyter.helper.JUPYTER_EDITOR_KEY
import com.intellij.jupyter.core.jupyter.helper.JupyterHelper
import com.intellij.jupyter.core.jupyter.helper.NOTEBOOK_VIRTUAL_FILE_KEY
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.premium.jupyterFeatureAvailabilityChecker
import com.intellij.notebooks.ui.bind
import com.intellij.notebooks.ui.editor.actions.command.mode.NotebookEditorModeListenerAdapter
import com.intellij.notebooks.ui.visualization.NotebookUtil
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.productMode.IdeProductMode
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.update.UiNotifyConnector
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile

class CoreJupyterEditorCustomizer : JupyterEditorCustomizer {
  /**
   * Holds the view-only panel so initProFeatures does not create a second one while it exists and
   * can remove it when view-only mode ends.
   */
  private var proNotificationPanel: EditorNotificationPanel? = null

  override fun onEditorCreated(project: Project, jupyterFileEditor: JupyterFileEditor, virtualFile: BackedNotebookVirtualFile) {
    val editor = jupyterFileEditor.editor as EditorEx
    if (!IdeProductMode.isBackend()) {
      NotebookEditorModeListenerAdapter.setupForEditor(editor)
    }
    NotebookCefHealthManager.install(jupyterFileEditor, editor)

    customizeNotebookTextEditor(jupyterFileEditor)
    val notebookFile = jupyterFileEditor.notebookFileOrNull
    // Adds the editor to the collection stored on the notebook's file, and the disposal hook takes
    // it out again so the collection never keeps a disposed editor; if there is no notebook file
    // or no collection, both steps do nothing.
    notebookFile?.file?.getUserData(JUPYTER_EDITOR_KEY)?.add(editor)
    EditorUtil.disposeWithEditor(editor) {
      notebookFile?.file?.getUserData(JUPYTER_EDITOR_KEY)?.remove(editor)
    }

    // The console flag has to be set here because isJupyterConsoleEditor on the next line reads it
    // to choose the popup action groups.
    NotebookUtil.setJupyterConsoleEditor(editor, JupyterConsoleUtil.isJupyterConsoleFile(jupyterFileEditor.file))

    if (NotebookUtil.isJupyterConsoleEditor(editor)) {
      editor.contextMenuGroupId = "JupyterConsoleEditorPopupActions"
      val gutterPopupGroup = ActionUtil.getActionGroup("JupyterConsoleEditorGutterPopupActions")
      editor.gutterComponentEx.setGutterPopupGroup(gutterPopupGroup)
    }
    else {
      editor.contextMenuGroupId = "JupyterEditorPopupActions"
      val gutterPopupGroup = ActionUtil.getActionGroup("JupyterEditorGutterPopupActions")
      editor.gutterComponentEx.setGutterPopupGroup(gutterPopupGroup)

      if (!IdeProductMode.isBackend()) {
        moveCaret(jupyterFileEditor)
      }
    }

    jupyterFileEditor.editor.project?.let {
      // Waits until the document is committed so that the PSI file and the cell lines match the
      // current text.
      PsiDocumentManager.getInstance(it).performForCommittedDocument(jupyterFileEditor.editor.document) {
        checkEditorAndPsi(jupyterFileEditor.editor, virtualFile.notebook)
      }
    }
    // Stores the backed notebook file on the plain file, so code that only has the plain file can
    // reach it.
    virtualFile.file.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, virtualFile)
    initProFeatures(jupyterFileEditor, project)
  }

  /**
   * Runs on the EDT and returns early if the editor became invalid before the task ran or if there
   * are no cell intervals; otherwise the caret goes to the start of the first cell's content.
   */
  private fun moveCaret(textEditor: JupyterFileEditor) =
    launchEdt {
      if (!textEditor.isValid()) return@launchEdt
      val editor = textEditor.editor
      val intervals = JupyterHelper.getCellIntervals(editor) ?: return@launchEdt
      val firstInterval = intervals.getOrNull(0) ?: return@launchEdt
      val contentRange = firstInterval.getContentRange(editor)
      val contentStart = contentRange.startOffset
      writeIntentReadAction {
        editor.caretModel.primaryCaret.moveToOffset(contentStart)
      }
    }

  /**
   * A null project or a PSI file that is not a JupyterFile throws, but a size mismatch is only
   * logged. For example, a notebook with 3 cells and 4 cell intervals logs an error and setup
   * carries on.
   */
  private fun checkEditorAndPsi(editor: Editor, notebook: JupyterNotebook) {
    val project = editor.project ?: error("project must be not null")
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    check(psiFile is JupyterFile) { "psi file must be Jupyter File, but it isn't. The actual value is: $psiFile" }

    val intervals = runReadAction {
      NotebookCellLines.get(editor).intervals
    }
    if (notebook.cellsCount() != intervals.size) {
      thisLogger().error("size of intervals should be equal to the size of nb cells")
    }
  }

  /**
   * Creation may return null, and then nothing is stored. In both branches the editor's viewer
   * flag copies isViewOnly, so a view-only notebook cannot be edited.
   */
  private fun initProFeatures(textEditor: JupyterFileEditor, project: Project) {
    val editor = textEditor.editor
    val premiumChecker = editor.jupyterFeatureAvailabilityChecker
    val isViewOnly = premiumChecker.isViewOnly

    if (isViewOnly) {
      if (proNotificationPanel == null) {
        premiumChecker.createNotificationPanel(textEditor)
          ?.apply {
            updateNotificationPanel(project, textEditor, this)
            // The field is set after the panel is scheduled; a deferred callback reads the field
            // only when it runs later, so it still finds the panel.
            proNotificationPanel = this
          }
      }
    }
    else {
      proNotificationPanel?.apply {
        FileEditorManager.getInstance(project).removeTopComponent(textEditor, this)
        proNotificationPanel = null
      }
    }
    (editor as EditorEx).isViewer = isViewOnly
  }

  /**
   * A panel whose component is already showing is added now. Otherwise it is added on first
   * display, unless the editor was disposed or initProFeatures cleared the field in the meantime.
   */
  private fun updateNotificationPanel(project: Project, editor: JupyterFileEditor, panel: EditorNotificationPanel) =
    if (editor.editor.contentComponent.isShowing) {
      FileEditorManager.getInstance(project).addTopComponent(editor, panel)
    }
    else {
      UiNotifyConnector.doWhenFirstShown(editor.editor.contentComponent) {
        if (editor.editor.isDisposed || proNotificationPanel == null) {
          return@doWhenFirstShown
        }
        FileEditorManager
          .getInstance(project)
          .addTopComponent(editor, proNotificationPanel!!)
      }
    }

  private fun customizeNotebookTextEditor(fileEditor: JupyterFileEditor) {
    val editor = fileEditor.editor as EditorEx
    val editorSettings = editor.settings
    editorSettings.isVariableInplaceRenameEnabled = true
    editorSettings.isUseSoftWraps = true
    editorSettings.isRightMarginShown = false
    // A zero offset lets the caret reach the edge of the viewport before the editor scrolls.
    editorSettings.verticalScrollOffset = 0

    val baseEditorColorsScheme = editor.colorsScheme
    // The changes below go to this wrapper scheme, which is built on top of the editor's current
    // scheme.
    val jupyterEditorColorsScheme = JupyterCustomEditorColorsScheme(baseEditorColorsScheme).also { editor.colorsScheme = it }
    editor.colorsScheme.apply {
      setColor(EditorColors.RIGHT_MARGIN_COLOR, null)
    }
    // Applied again each time the appearance's caret-row color changes.
    NotebookUtil.getNotebookAppearance(editor).caretRowBackgroundColor.bind(fileEditor) {
      editor.colorsScheme.setColor(EditorColors.CARET_ROW_COLOR, it)
    }

    // The same background goes to the editor, the scheme, the scroll pane, the row header and the
    // gutter so that all of them match.
    NotebookUtil.getNotebookAppearance(editor).editorBackgroundColor.bind(fileEditor) { backgroundColor ->
      editor.backgroundColor = backgroundColor
      jupyterEditorColorsScheme.backgroundColor = backgroundColor
      editor.scrollPane.background = backgroundColor
      editor.scrollPane.rowHeader.background = backgroundColor
      editor.gutterComponentEx.background = jupyterEditorColorsScheme.backgroundColor
    }

    // A missing service throws with the class loader and the client id, to help diagnose
    // plugin-loading problems.
    val service = ApplicationManager.getApplication().let { application ->
      val interfaceClass = SelectClickedCellEventDispatcher::class.java
      application.getService(interfaceClass) ?: throw RuntimeException(
        "Cannot find service ${interfaceClass.name} (classloader=${interfaceClass.classLoader}, client=${ClientId.currentOrNull})"
      )
    }
    service.ensureInstalled()

    // One listener object is shared by every editor this customizer sets up.
    editor.caretModel.addCaretListener(FocusEditorComponentCaretListener)
  }
}
