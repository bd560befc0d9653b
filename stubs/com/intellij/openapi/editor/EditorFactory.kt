// Stand-in for the host IDE's editor factory (creates and releases editors, tells listeners), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList
import java.util.stream.Stream

/** Listeners come from `editorFactoryListener` extensions and from [addEditorFactoryListener]. */
class EditorFactory {
  private val editors = CopyOnWriteArrayList<EditorImpl>()
  private val listeners = CopyOnWriteArrayList<EditorFactoryListener>()
  private val allListeners: List<EditorFactoryListener> get() = EP.extensionList + listeners

  fun createEditor(document: Document, project: Project?, file: VirtualFile?, isViewer: Boolean): Editor =
    create(document, project, isViewer, EditorKind.MAIN_EDITOR, file)

  fun createViewer(document: Document, project: Project?): Editor = create(document, project, true, EditorKind.UNTYPED)

  private fun create(document: Document, project: Project?, isViewer: Boolean, kind: EditorKind,
                     file: VirtualFile? = FileDocumentManager.getInstance().getFile(document)): Editor {
    val editor = EditorImpl(document, project, file, isViewer, kind)
    editors.add(editor)
    allListeners.forEach { it.editorCreated(EditorFactoryEvent(this, editor)) }
    return editor
  }

  fun releaseEditor(editor: Editor) {
    if (!editors.remove(editor)) return
    allListeners.forEach { it.editorReleased(EditorFactoryEvent(this, editor)) }
    Disposer.dispose((editor as EditorImpl).disposable)
  }

  fun getEditors(document: Document): Array<Editor> = editors.filter { it.document === document }.toTypedArray()

  fun getEditors(document: Document, project: Project?): Array<Editor> =
    editors.filter { it.document === document && (project == null || it.project === project) }.toTypedArray()

  fun editors(document: Document): Stream<Editor> = getEditors(document).toList().stream()

  fun addEditorFactoryListener(listener: EditorFactoryListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  companion object {
    private val EP = ExtensionPointName<EditorFactoryListener>("com.intellij.editorFactoryListener")

    @JvmStatic
    fun getInstance(): EditorFactory = ApplicationManager.getApplication().getService(EditorFactory::class.java)
  }
}
