/*
 * Handles files dropped onto a Jupyter notebook editor. handleDrop first decides whether the
 * editor qualifies. If it does, the drop goes one of two ways. When the caret is in a Markdown
 * cell that is being edited and images were dropped, it inserts Markdown image links. Otherwise
 * Manager.proceedFiles runs under a read action and turns each file into code-cell text, using the
 * TableDataFileDropHandler that applies to its extension. Those cells are inserted after the
 * caret's cell in one write command and then executed in the background. Files with no applicable
 * handler are passed to FileDropManager to open in tabs.
 */
package com.intellij.jupyter.core.editor.ui

import com.intellij.jupyter.core.core.api.actions.NotebookCellLinesEditHelper
import com.intellij.jupyter.core.core.impl.actions.NotebookCellLinesDocumentUtils
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.getAllIntervalPointers
import com.intellij.jupyter.core.editor.handlers.DataInputCodeGenerationContext
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandler
import com.intellij.jupyter.core.editor.handlers.TableDataFileDropHandlerContext
import com.intellij.jupyter.core.executor.JupyterExecutionManager
import com.intellij.jupyter.core.fus.DataDropHandlerCollector
import com.intellij.jupyter.core.jupyter.data.input.JupyterDataInputSettings
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.scriptLoader.utils.launchBackground
import com.intellij.jupyter.core.jupyter.helper.getMarkdownRendered
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.jupyter.core.jupyter.isJupyterLanguage
import com.intellij.notebooks.visualization.NotebookCellInlayManager
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.getCells
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FileDropEvent
import com.intellij.openapi.editor.FileDropHandler
import com.intellij.openapi.editor.FileDropManager
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.PathUtil
import java.io.File
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.io.path.relativeTo
import kotlinx.coroutines.CoroutineScope

private val LOG = logger<JupyterFileDropHandler>()

/** Runs the cells inserted for the dropped files. */
private fun insertAndRunCellsTask(project: Project, notebookFile: BackedNotebookVirtualFile,
                                  cellPointers: List<NotebookIntervalPointer>): suspend CoroutineScope.() -> Unit = {
  JupyterExecutionManager.getInstance(project, notebookFile).runCells(cellPointers)
}

/**
 * Returns true if we handled the file drop successfully
 */
class JupyterFileDropHandler : FileDropHandler {
  /**
   * The checks run in order, and each can end the drop with false before any caret or cell lookup:
   * the editor must be an EditorImpl, input cells must be disabled, the editor must have a
   * project, and canHandle must accept it.
   */
  override suspend fun handleDrop(e: FileDropEvent): Boolean {
    if (LOG.isDebugEnabled) {
      LOG.debug("JupyterFileDropHandler.handleDrop: received ${e.files.size} files: ${e.files.map { it.name }}")
    }
    val editor = e.editor as? EditorImpl ?: run {
      if (LOG.isDebugEnabled) {
        LOG.debug("JupyterFileDropHandler.handleDrop: editor is null or not EditorImpl, returning false")
      }
      return false
    }
    // With input cells enabled the whole drop is declined here, so neither image links nor
    // generated cells are produced.
    if (JupyterDataInputSettings.inputCellsEnabled(editor)) {
      if (LOG.isDebugEnabled) {
        LOG.debug("JupyterFileDropHandler.handleDrop: input cells enabled, returning false")
      }
      return false
    }
    val project = editor.project ?: return false
    // canHandle resolves the PSI file of the document, so it is evaluated inside a read action.
    val canHandleEditor = readAction {
      canHandle(e.project, e.editor!!)
    }
    if (!canHandleEditor) {
      if (LOG.isDebugEnabled) {
        LOG.debug("JupyterFileDropHandler.handleDrop: cannot handle this editor, returning false")
      }
      return false
    }
    // The caret line, not the drop location, chooses the target cell; for example, a caret on a
    // line inside a Markdown cell sends dropped images to the Markdown path.
    val currentLine = editor.caretModel.currentCaret.logicalPosition.line
    val currentCell = NotebookCellLines.get(editor).getCellByLineNumber(currentLine)

    // If we're in a Markdown cell and the dropped files include images, insert Markdown image links
    if (currentCell?.type == CellType.MARKDOWN) {
      val imageFiles = e.files.filter { file ->
        isImageFile(file)
      }
      if (imageFiles.isNotEmpty()) {
        val manager = NotebookCellInlayManager.get(editor)
        val cell = manager?.getCell(currentCell)
        // A rendered Markdown cell takes the image drop without inserting anything: true is
        // returned so the drop counts as handled.
        if (cell != null && cell.getMarkdownRendered()) return true
        return handleImageDropInMarkdownCell(editor, project, imageFiles)
      }
    }

    // Non-image drops and drops outside Markdown cells reach this point; only files whose
    // extension has an applicable table-data handler produce cell text.
    val (generatedCells, othersFiles) = readAction {
      Manager.proceedFiles(e.files, editor)
    }

    // When no file produced a cell the drop is declined, and the unhandled files are not opened
    // here either.
    if (generatedCells.isEmpty()) return false

    // All generated cell texts are joined with newlines into one block for a single insertion; any
    // exception during insertion is logged together with the generated code and turns the result
    // into false.
    val result = try {
      insertAndRunCells(editor, project, generatedCells.joinToString("\n"))
      true
    }
    catch (e: Exception) {
      LOG.warn("Error during cells creation on drag and drop with code $generatedCells", e)
      false
    }
    // Unhandled files are opened in tabs even when cell insertion failed; the returned value
    // reflects only the insertion.
    if (othersFiles.isNotEmpty()) {
      project.service<FileDropManager>().openFilesInTab(editor, othersFiles)
    }
    return result
  }

  /**
   * Check if the file is an image based on its extension.
   */
  private fun isImageFile(file: File): Boolean {
    // Only the lowercased extension is compared, so photo.PNG matches, while a path with no
    // extension yields null and is rejected.
    val imageExtensions = setOf("png", "jpg", "jpeg", "gif", "svg", "webp")
    val extension = PathUtil.getFileExtension(file.path)?.lowercase()
    return extension in imageExtensions
  }

  /**
   * Inserts a markdown image tag (`![file](path)`) into the Markdown cell at the caret position.
   */
  private suspend fun handleImageDropInMarkdownCell(editor: EditorImpl, project: Project, imageFiles: List<File>): Boolean {
    // Builds one Markdown image link per file, separated by newlines; the result is empty only
    // when the document has no PSI file.
    val content = readAction {
      val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return@readAction ""
      // currentDir is the notebook's directory as an NIO path, and it is null when there is no
      // containing directory or its file system has no NIO path.
      val currentDir = psiFile.containingDirectory?.virtualFile?.fileSystem?.getNioPath(psiFile.containingDirectory!!.virtualFile)

      // URLEncoder uses form encoding, which writes spaces as +, so + is replaced by %20; for
      // example, "my pic.png" becomes my%20pic.png.
      fun encodeUrlSegment(segment: String): CharSequence = URLEncoder.encode(segment, Charset.defaultCharset()).replace("+", "%20")

      imageFiles.joinToString("\n") { imageFile ->
        val imagePath = try {
          // The link path is made relative to the notebook directory; if that throws for any
          // reason, including a null currentDir or paths on different roots, the absolute path is
          // used.
          imageFile.toPath().relativeTo(currentDir!!)
        } catch (_: Throwable) { null } ?: imageFile.toPath()
        val normalizedImagePath = imagePath.toString().replace('\\', '/')
        // Each segment is encoded separately so slashes remain separators; for example, ..\imgs\a
        // b.png becomes ../imgs/a%20b.png.
        val finalPath = normalizedImagePath.split('/').joinToString("/", transform = ::encodeUrlSegment)
        "![${imageFile.name}]($finalPath)"
      }
    }

    if (content.isNotEmpty()) {
      // The links are inserted at the caret in one named, undoable write command, and the caret is
      // then moved past the inserted text.
      WriteCommandAction
        .writeCommandAction(project)
        .withName(JupyterFileDropHandler::class.java.name)
        .run<Throwable> {
          val caret = editor.caretModel.currentCaret
          editor.document.insertString(caret.offset, content)
          caret.moveToOffset(caret.offset + content.length)
        }
      return true
    }
    return false
  }

  private fun insertAndRunCells(editor: EditorImpl, project: Project, generatedCells: String) {
    val currentLine = editor.caretModel.currentCaret.logicalPosition.line
    val cellLines = NotebookCellLines.get(editor)
    val cellsBefore = editor.getCells(0..currentLine).size
    val cell = cellLines.getCells(currentLine..currentLine).firstOrNull() ?: error("Can't find cell insertion position")
    WriteCommandAction.writeCommandAction(project)
      .withName(JupyterFileDropHandler::class.java.name)
      .run<Throwable> {
        val cellCountToExecute = NotebookCellLinesDocumentUtils.insertCells(
          editor.document,
          cellLines,
          listOf(generatedCells),
          cell.ordinal + 1,
          false
        ).size
        // Commits the document so PSI matches the inserted text before the new cells' pointers are
        // taken and their execution is launched.
        PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        val cellPointers = editor.getAllIntervalPointers().subList(cellsBefore, cellsBefore + cellCountToExecute)
        // Execution is launched as a background coroutine, so running the cells does not happen
        // inside the write command.
        launchBackground(insertAndRunCellsTask(project, BackedNotebookVirtualFile.takeBackend(editor.virtualFile!!), cellPointers))
      }
  }


  /**
   * Accepts only undisposed editors with a writable document whose PSI file type is a Jupyter
   * language; it reads PSI, so callers hold a read lock.
   */
  private fun canHandle(project: Project, editor: Editor): Boolean {
    if (editor.isDisposed) return false
    if (!editor.document.isWritable) return false

    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return false
    return file.fileType.isJupyterLanguage()
  }

  private object Manager {
    /**
     * Skips directories and groups regular files by lowercased extension, then looks up a
     * table-data handler per group. Each file in a handled group becomes one code cell, and its
     * index within the group is passed to the handler. For example, a.csv and b.csv give two cells
     * with indexes 0 and 1. Extensionless files and files without a handler are returned for
     * opening elsewhere.
     */
    fun proceedFiles(fileListData: Collection<File>, editor: EditorImpl): Pair<List<String>, List<File>> {
      if (LOG.isDebugEnabled) {
        LOG.debug("Manager.proceedFiles: processing ${fileListData.size} files: ${fileListData.map { it.name }}")
      }
      val filesByExtension = fileListData.asSequence().filter { it.isFile }.groupBy { PathUtil.getFileExtension(it.path)?.lowercase() }
      if (LOG.isDebugEnabled) {
        LOG.debug("Manager.proceedFiles: grouped by extension: ${filesByExtension.mapValues { (_, files) -> files.map { it.name } }}")
      }
      val generatedCells = ArrayList<String>()
      val cellEditHelper = NotebookCellLinesEditHelper.getOrNull(editor)!!
      val othersFiles = ArrayList<File>()
      for ((ext, files) in filesByExtension) {
        if (ext == null) {
          if (LOG.isDebugEnabled) {
            LOG.debug("Manager.proceedFiles: skipping ${files.size} files with null extension")
          }
          othersFiles.addAll(files)
          continue
        }
        val handler = editor.notebookFileOrNull?.let { TableDataFileDropHandler.findApplicable(it.notebook, ext) }
        if (handler == null) {
          if (LOG.isDebugEnabled) {
            LOG.debug("Manager.proceedFiles: no handler found for extension '$ext', skipping ${files.size} files")
          }
          othersFiles.addAll(files)
          continue
        }
        if (LOG.isDebugEnabled) {
          LOG.debug("Manager.proceedFiles: found handler ${handler::class.simpleName} for extension '$ext', processing ${files.size} files")
        }
        // Usage is recorded once per handled extension group with the group's file count, before
        // any code is generated for it.
        DataDropHandlerCollector.readingTableDataCellCreated(handler, files.size, editor.virtualFile!!.fileType)
        generatedCells.addAll(files.mapIndexed { index, file ->
          if (LOG.isDebugEnabled) {
            LOG.debug("Manager.proceedFiles: generating cell for file ${file.name} (index $index)")
          }
          val code = handler.generateCellCode(
            TableDataFileDropHandlerContext(
              editor.notebookFileOrNull!!,
              ext,
              editor.project!!,
              file,
              DataInputCodeGenerationContext.ON_DROP,
              index
            )
          )
          // The generated code is trimmed and wrapped by the edit helper into the text of a CODE
          // cell, which handleDrop later joins with the other cells.
          cellEditHelper.makeCell(code.trim(), CellType.CODE)!!
        })
      }
      if (LOG.isDebugEnabled) {
        LOG.debug("Manager.proceedFiles: generated ${generatedCells.size} cells, ${othersFiles.size} files passed to default handler")
      }
      return Pair(generatedCells, othersFiles)
    }
  }
}
