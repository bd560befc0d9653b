/*
 * Opens notebook files in their own editor: files of the Jupyter file type are loaded as a backed
 * notebook file, and the editor is built from that. If loading or building fails, a panel with an
 * error message is shown instead. The async path loads on the IO dispatcher and builds on the EDT,
 * while the blocking path does both on the calling thread. Both paths record the load start, tie
 * the loaded file to a temporary disposable freed when the call ends, and let cancellation pass
 * through. Structure view and saved editor state go to their own builder and state manager.
 */
package com.intellij.jupyter.core.jupyter.editor

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.fus.JupyterFeatureCollectorManager
import com.intellij.jupyter.core.jupyter.JupyterBundle
import com.intellij.jupyter.core.jupyter.editor.state.JupyterEditorStateManager
import com.intellij.jupyter.core.jupyter.structure.builder.JupyterStructureViewBuilder
import com.intellij.notebooks.jupyter.core.jupyter.JupyterFileType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.AsyncFileEditorProvider
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.ex.StructureViewFileEditorProvider
import com.intellij.openapi.fileEditor.impl.JComponentFileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import org.jdom.Element
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.JupyterFile
import java.awt.BorderLayout
import java.util.concurrent.CancellationException
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * responsible to create [JupyterFileEditor] for the underlying [VirtualFile]
 */
class JupyterFileEditorProvider : AsyncFileEditorProvider, StructureViewFileEditorProvider, DumbAware {
  /**
   * Async entry point: each failure except cancellation becomes an error editor rather than an
   * exception.
   */
  override suspend fun createFileEditor(project: Project,
                                        file: VirtualFile,
                                        document: Document?,
                                        editorCoroutineScope: CoroutineScope
  ): FileEditor {
    val debugName = "Creating editor for file " + file.path + " in async process"
    logger<JupyterFileEditorProvider>().debug(debugName)
    // Temporary owner for the load; it lives only for this call and is disposed in finally on
    // success, failure or cancellation.
    val disposable: Disposable = Disposer.newDisposable(debugName)
    return try {
      JupyterFeatureCollectorManager.getInstance().startLoadNotebook(file)
      // Loading runs on the IO dispatcher, and a null result is turned into an exception so it
      // reaches the error-editor branch.
      val backedFile = withContext(Dispatchers.IO) {
        BackedNotebookVirtualFile.getOrLoadForDisposable(file, disposable)
        ?: error("Unable to load virtual file ${file.path}")
      }
      // The editor is built on the EDT, after the backed file has loaded.
      withContext(Dispatchers.EDT) {
        JupyterFileEditor.create(project, backedFile)
      }
    }
    catch (e: CancellationException) { // we should let the cancellation exception to be propagated through
      // Rethrowing keeps coroutine cancellation from being caught by the Throwable branch and
      // shown as a corrupted file.
      throw e
    }
    catch (e: Throwable) {
      createErrorEditor(e, file)
    }
    finally {
      // Runs after the editor or error editor is built.
      Disposer.dispose(disposable)
    }
  }

  /**
   * Blocking fallback: same steps as the async path but without switching dispatchers, logged at
   * warn level.
   */
  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    logger<JupyterFileEditorProvider>().warn("Creating editor for file ${file.path} in blocking process")
    val disposable: Disposable = Disposer.newDisposable("Jupyter Editor Provider disposer")
    return try {
      JupyterFeatureCollectorManager.getInstance().startLoadNotebook(file)
      val backedFile = BackedNotebookVirtualFile.getOrLoadForDisposable(file, disposable)
                       ?: error("Unable to load virtual file ${file.path}")
      JupyterFileEditor.create(project, backedFile)
    }
    catch (e: CancellationException) { // we should let the cancellation exception to be propagated through
      throw e
    }
    catch (e: Throwable) {
      createErrorEditor(e, file)
    }
    finally {
      Disposer.dispose(disposable)
    }
  }

  /**
   * Builds a plain panel with a centered message for the file and logs the cause as an error.
   */
  private fun createErrorEditor(e: Throwable, file: VirtualFile): JComponentFileEditor {
    val panel = JPanel(BorderLayout())
    panel.add(JLabel(JupyterBundle.message("jupyter.corrupted.file.message"), SwingConstants.CENTER), BorderLayout.CENTER)
    logger<JupyterFileEditorProvider>().error("Jupyter editor for file ${file.path} is corrupted", e)
    return JComponentFileEditor(file, panel)
  }

  /**
   * Only files whose type is exactly the Jupyter file type get this editor.
   */
  override fun accept(project: Project, file: VirtualFile): Boolean {
    return file.fileType == JupyterFileType
  }

  override fun getEditorTypeId(): String {
    return "jupyter-editor"
  }

  override fun getPolicy(): FileEditorPolicy {
    // The platform's default text editor is hidden, leaving this editor as the one shown for the
    // file.
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR
  }

  override fun getStructureViewBuilder(project: Project, file: VirtualFile): StructureViewBuilder? {
    // Returns null when the PSI for the file is missing or is not a JupyterFile, so no structure
    // view is offered.
    val jupyterFile = PsiManager.getInstance(project).findFile(file) as? JupyterFile ?: return null
    return JupyterStructureViewBuilder(jupyterFile)
  }

  /**
   * Reading and writing saved state both go to the same state manager, so the two stay in one
   * format.
   */
  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState =
    JupyterEditorStateManager.readState(sourceElement, project, file)

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) =
    JupyterEditorStateManager.writeState(state, project, targetElement)
}
