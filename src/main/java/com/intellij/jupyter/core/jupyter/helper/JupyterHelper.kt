/*
 * Resolves notebook concepts from whatever the caller holds, whether a data context, an editor, a
 * document or a file. Those concepts are cell intervals, selected and hovered cells, parsed
 * notebook cells, PSI cells, backing files and editors. Data-context lookups first take the
 * notebook editor from NotebookDataContext and accept it only if it is a Jupyter editor. They then
 * map its document to a BackedNotebookVirtualFile, and from there to the parsed notebook or its
 * PSI. Editors open on a file are read from the JUPYTER_EDITOR_KEY user data of the original
 * virtual file. Every call to NotebookCellLines.get is preceded by a hasSupport check.
 */
package com.intellij.jupyter.core.jupyter.helper

import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.jupyter.core.jupyter.nbformat.JupyterCell
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.context.NotebookDataContext
import com.intellij.notebooks.visualization.getCellSelectionModel
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataContextWrapper
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.notebooks.psi.core.api.psi.NotebookPsiFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterPsiCell

/* Helper functions to simplify access to notebook concepts. */
object JupyterHelper {

  // Data key that forces the notebook file returned for a data context.
  val FORCED_NOTEBOOK: DataKey<BackedNotebookVirtualFile> = DataKey.create("BackedNotebookVirtualFile")

  fun getCellIntervals(editor: Editor): List<NotebookCellLines.Interval>? {
    // Null, rather than an empty list, when the editor has no cell-line support, so callers can
    // tell a non-notebook editor from a notebook without cells.
    return if (!NotebookCellLines.hasSupport(editor)) {
      null
    }
    else {
      val lines = NotebookCellLines.get(editor)
      lines.intervals
    }
  }

  fun getSelectedIntervals(dataContext: DataContext): List<NotebookCellLines.Interval>? {
    // Null when the context has no notebook editor, or when that editor is not a Jupyter editor
    // with a cell selection model.
    val editor = NotebookDataContext.getNotebookEditor(dataContext) ?: return null
    return getSelectedIntervals(editor)
  }

  private fun getSelectedInterval(dataContext: DataContext): NotebookCellLines.Interval? {
    // Takes only the first interval, in the order the selection model lists them.
    return getSelectedIntervals(dataContext)?.firstOrNull()
  }

  fun getSelectedIntervals(editor: Editor): List<NotebookCellLines.Interval>? {
    // takeIfJupyterEditor requires cell-line support, an EditorImpl and the Jupyter flag before
    // the selection model is queried.
    val jupyterEditor = editor.takeIfJupyterEditor() ?: return null
    val cellSelectionModel = jupyterEditor.getCellSelectionModel() ?: return null
    return cellSelectionModel.selectedCells
  }

  fun getSelectedIntervalPointers(editor: Editor): List<NotebookIntervalPointer> {
    val selectedCellIntervals = getSelectedIntervals(editor)
    // The hovered cell is used only when the selection is null; a non-null but empty selection
    // returns an empty list without consulting hover.
    val intervalsToRun = selectedCellIntervals
                         ?: listOfNotNull(getHoveredInterval(editor))
    if (intervalsToRun.isEmpty()) return emptyList()

    // Each interval gets its own pointer from the editor's pointer factory, so pointers follow
    // their cells through later edits.
    return intervalsToRun.map { NotebookIntervalPointerFactory.get(editor).create(it) }
  }

  fun getHoveredInterval(editor: Editor): NotebookCellLines.Interval? {
    val jupyterEditor = editor.takeIfJupyterEditor() ?: return null

    // The hover is read from the Jupyter editor's own data context, not from one supplied by the
    // caller.
    val dataContext = jupyterEditor.dataContext
    return getHoveredInterval(dataContext)
  }

  fun getHoveredInterval(dataContext: DataContext): NotebookCellLines.Interval? {
    return NotebookDataContext.getHoveredInterval(dataContext)
  }

  fun getJupyterNotebook(dataContext: DataContext): JupyterNotebook? {
    return getJupyterFile(dataContext)?.notebookOrNull
  }

  fun getJupyterNotebook(editor: Editor): JupyterNotebook? {
    return getJupyterFile(editor)?.notebookOrNull
  }

  fun getSelectedCells(dataContext: DataContext): List<JupyterCell>? {
    val selectedIntervals = getSelectedIntervals(dataContext) ?: return null
    val notebook = getJupyterNotebook(dataContext) ?: return null
    // Intervals whose ordinal has no cell in the parsed notebook are dropped, so the result can be
    // shorter than the selection.
    return selectedIntervals.mapNotNull { notebook.getCellOrNull(it.ordinal) }
  }

  fun getSelectedCell(dataContext: DataContext): JupyterCell? {
    // Reads the selected cell interval straight from the data context instead of going through the
    // selection model.
    val ordinal = NotebookDataContext.getSelectedCellInterval(dataContext)?.ordinal ?: return null
    val notebook = getJupyterNotebook(dataContext) ?: return null
    return notebook.getCellOrNull(ordinal)
  }

  fun getPsiFile(dataContext: DataContext): NotebookPsiFile? {
    // At first try to get PSI from data context
    return dataContext.firstNotNullOfAllAncestors {
      PlatformDataKeys.PSI_FILE.getData(it)?.notebookPsiFileFromProviders
    } ?:
           // Fallback: the PSI file of the Jupyter editor
           getJupyterEditor(dataContext)?.notebookPsiFileFromProviders
  }

  /**
   *  For getting psi cell of the selected interval from data context
   */
  fun getSelectedPsiCell(dataContext: DataContext): JupyterPsiCell? {
    // Only the first selected interval is resolved to a PSI cell.
    val interval = getSelectedInterval(dataContext) ?: return null
    return getPsiCellByInterval(dataContext, interval)
  }

  /**
   * For getting psi cell at the start of the interval's content
   */
  private fun getPsiCellByInterval(dataContext: DataContext, interval: NotebookCellLines.Interval): JupyterPsiCell? {
    val noteEditor = getJupyterEditor(dataContext) ?: return null
    // The lookup offset is the start of the interval's content range in the Jupyter editor; a PSI
    // element there that is not a JupyterPsiCell gives null.
    val offset = interval.getContentRange(noteEditor).startOffset
    return noteEditor.notebookPsiFileFromProviders?.findNotebookPsiCellAt(offset) as? JupyterPsiCell
  }

  /**
   *  For getting Psi cell from editor by cell index
   */
  fun getPsiCell(editor: Editor, jupyterCellIndex: Int): JupyterPsiCell? {
    return JupyterPsiUtils.getPsiCell(editor, jupyterCellIndex)
  }

  /**
   * For getting all Psi cells
   */
  fun getPsiCells(psiFile: PsiFile): List<JupyterPsiCell>? {
    return JupyterPsiUtils.getPsiCells(psiFile)
  }

  /**
   * For getting all Psi cells
   */
  fun getPsiCells(project: Project, notebookVirtualFile: BackedNotebookVirtualFile?): List<JupyterPsiCell>? {
    // A null notebook file gives null; otherwise PSI is looked up for the underlying file, not for
    // the notebook wrapper.
    return notebookVirtualFile?.let {
      val psiFile = PsiManager.getInstance(project).findFile(it.file) as JupyterFile
      return@let getPsiCells(psiFile)
    }
  }

  fun getIntervalByLine(virtualFile: BackedNotebookVirtualFile, line: Int): NotebookCellLines.Interval? {
    // Null when no document is loaded for the backing file or the document lacks cell-line
    // support.
    val document = FileDocumentManager.getInstance().getDocument(virtualFile.file) ?: return null
    if (!NotebookCellLines.hasSupport(document)) {
      return null
    }
    val lines = NotebookCellLines.get(document)
    return lines.getCellByLineNumber(line)
  }

  fun getPsiCellByOffset(project: Project, virtualFile: BackedNotebookVirtualFile?, offset: Int): JupyterPsiCell? {
    // Picks the last cell whose text starts at or before the offset. For cells starting at 0, 40
    // and 90, offset 50 gives the cell at 40, and an offset before the first cell gives null.
    return getPsiCells(project, virtualFile)?.lastOrNull { it.textOffset <= offset }
  }

  fun getAnyJupyterEditorByOriginalVirtualFile(virtualFile: VirtualFile): Editor? {
    // Returns whichever registered editor the set yields first, or null when none is registered.
    return virtualFile.getUserData(JUPYTER_EDITOR_KEY)?.firstOrNull()
  }

  fun getAllJupyterEditors(notebookVirtualFile: BackedNotebookVirtualFile): Set<Editor> {
    // Gives an empty set, not null, when the file has no registered editors.
    return notebookVirtualFile.file.getUserData(JUPYTER_EDITOR_KEY)?.toSet() ?: emptySet()
  }

  fun getAllJupyterEditorsByOriginalVirtualFile(virtualFile: VirtualFile): Set<Editor>? {
    // Unlike getAllJupyterEditors, this returns null when no editors are registered.
    return virtualFile.getUserData(JUPYTER_EDITOR_KEY)
  }

  fun getDocumentByOriginalVirtualFile(virtualFile: VirtualFile): Document? {
    // Only works while some Jupyter editor is registered on the file; otherwise it returns null.
    return getAnyJupyterEditorByOriginalVirtualFile(virtualFile)?.document
  }

  fun getJupyterEditorByDocument(document: Document): Editor? {
    // Maps document to file, then file to a registered editor; both steps can yield null.
    val virtualFile = FileDocumentManager.getInstance().getFile(document) ?: return null
    return getAnyJupyterEditorByOriginalVirtualFile(virtualFile)
  }

  fun getVirtualFileByDocument(document: Document): VirtualFile? {
    return FileDocumentManager.getInstance().getFile(document)
  }

  fun getVirtualFileByPsi(psiFile: JupyterFile): BackedNotebookVirtualFile? {
    // Prefers the document's file and falls back to the PSI file's own virtual file; if both are
    // null, the !! throws a NullPointerException.
    val documentVirtualFile = getVirtualFileByDocument(psiFile.fileDocument) ?: psiFile.virtualFile
    return getJupyterVirtualFileByOriginalVirtualFile(documentVirtualFile!!)
  }

  fun getJupyterVirtualFileByOriginalVirtualFile(virtualFile: VirtualFile): BackedNotebookVirtualFile? {
    // A file that is already backed is returned as is; otherwise the wrapper stored under
    // NOTEBOOK_VIRTUAL_FILE_KEY is used.
    return BackedNotebookVirtualFile.takeIfBacked(virtualFile)
           ?: virtualFile.getUserData(NOTEBOOK_VIRTUAL_FILE_KEY)
  }

  fun getJupyterVirtualFileByFileEditor(fileEditor: FileEditor?): BackedNotebookVirtualFile? {
    // A JupyterFileEditor's notebookFile wins over the generic editor file; a null editor gives
    // null.
    val notebookFile = (fileEditor as? JupyterFileEditor)?.notebookFile ?: fileEditor?.file
    return notebookFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) }
  }

  /**
   * Returns the notebook editor of the data context if it is a Jupyter editor.
   */
  fun getJupyterEditor(dataContext: DataContext): EditorImpl? {
    val editor = NotebookDataContext.getNotebookEditor(dataContext) ?: return null

    // A notebook editor that is not a Jupyter editor gives null rather than being returned.
    return if (!editor.isJupyter()) null
    else editor
  }


  private fun Editor.takeIfJupyterEditor(): EditorImpl? {
    // All three checks must pass, which are cell-line support, EditorImpl type and the Jupyter
    // flag; failing any one yields null.
    val impl = takeIf { NotebookCellLines.hasSupport(it) }
    return (impl as? EditorImpl)?.takeIf { it.isJupyter() }
  }

  /**
   * Returns the forced notebook file of the data context, or the file of its Jupyter editor
   */
  fun getJupyterFile(dataContext: DataContext): BackedNotebookVirtualFile? {
    // A file set under FORCED_NOTEBOOK overrides the one derived from the context's Jupyter
    // editor.
    return dataContext.getData(FORCED_NOTEBOOK) ?: getJupyterEditor(dataContext)?.let { getJupyterFile(it) }
  }

  /**
   * Returns the backed notebook file of the editor's document
   */
  fun getJupyterFile(editor: Editor): BackedNotebookVirtualFile? {
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return null
    // Files of the editor's document that are not backed notebook files give null.
    return BackedNotebookVirtualFile.takeIfBacked(file)
  }

  /**
   * Applies [function] to this data context and then to each parent of wrapping data contexts,
   * returning the first non-null result
   */
  private fun <T> DataContext.firstNotNullOfAllAncestors(function: (DataContext) -> T?): T? {
    var dataContext: DataContext? = this
    while (dataContext != null) {
      val result = function(dataContext)
      if (result != null) {
        return result
      }

      // The walk ends at the first context that is not a wrapper. For a wrapper A over a plain
      // context B, function runs on A, then B, then null is returned.
      dataContext = (dataContext as? DataContextWrapper)?.parent
    }

    return null
  }

  fun getIntervalPointer(project: Project, notebookVirtualFile: BackedNotebookVirtualFile, ordinal: Int): NotebookIntervalPointer? {
    val document = FileDocumentManager.getInstance().getDocument(notebookVirtualFile.file) ?: return null
    // Null when no document is loaded or the factory has no pointer for that ordinal.
    return NotebookIntervalPointerFactory.get(project, document).getForOrdinalIfExists(ordinal)
  }

  fun getIntervalPointer(project: Project,
                         notebookVirtualFile: BackedNotebookVirtualFile,
                         interval: NotebookCellLines.Interval): NotebookIntervalPointer? {
    val document = FileDocumentManager.getInstance().getDocument(notebookVirtualFile.file) ?: return null
    // Only the interval's ordinal is used, so an interval taken before edits resolves to whatever
    // cell holds that ordinal now.
    return NotebookIntervalPointerFactory.get(project, document).getForOrdinalIfExists(interval.ordinal)
  }

  fun getIntervalPointers(project: Project, notebookVirtualFile: BackedNotebookVirtualFile): List<NotebookIntervalPointer> {
    val document = FileDocumentManager.getInstance().getDocument(notebookVirtualFile.file) ?: return emptyList()
    // Documents without cell-line support give no pointers, since NotebookCellLines.get must not be
    // called on them.
    if (!NotebookCellLines.hasSupport(document)) return emptyList()
    val intervals = NotebookCellLines.get(document).intervals
    val factory = NotebookIntervalPointerFactory.get(project, document)
    // Intervals the factory has no pointer for are skipped, so the list can be shorter than the
    // cell count.
    return intervals.mapNotNull { factory.getForOrdinalIfExists(it.ordinal) }
  }
}
