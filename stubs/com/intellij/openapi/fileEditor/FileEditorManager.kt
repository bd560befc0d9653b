// Stand-in for the host IDE's manager of open file editors (per project): opens files through the registered
// file editor providers, keeps the open editors and their top components, and each closed editor's state (written and
// read by its provider) for the next open, so that the plug-in runs outside the IDE.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.StateStore
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.runBlocking
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

open class FileEditorManager(val project: Project) {
  private val open = LinkedHashMap<VirtualFile, List<FileEditor>>()
  private val topComponents = ConcurrentHashMap<FileEditor, MutableList<JComponent>>()
  private val providers = ConcurrentHashMap<FileEditor, FileEditorProvider>()
  var selectedFile: VirtualFile? = null
    private set

  val openFiles: Array<VirtualFile> get() = synchronized(open) { open.keys.toTypedArray() }
  val selectedEditor: FileEditor? get() = selectedFile?.let { getSelectedEditor(it) }
  val selectedTextEditor: Editor? get() = (selectedEditor as? TextEditor)?.editor

  fun isFileOpen(file: VirtualFile): Boolean = synchronized(open) { file in open }

  fun getAllEditors(file: VirtualFile): Array<FileEditor> = synchronized(open) { open[file].orEmpty().toTypedArray() }

  fun getEditors(file: VirtualFile): Array<FileEditor> = getAllEditors(file)

  /**
   * This gives the first editor, while the host gives the one selected among the file's editors.
   */
  fun getSelectedEditor(file: VirtualFile): FileEditor? = getAllEditors(file).firstOrNull()

  /**
   * Opens [file] with every provider that accepts it (the default text editor unless a provider hides it), or
   * selects it when it is open. Asynchronous providers build their editor in a coroutine when not on the EDT.
   */
  fun openFile(file: VirtualFile, focusEditor: Boolean): List<FileEditor> {
    // focusEditor is ignored here, while the host moves focus into the opened editor only when it
    // is true.
    synchronized(open) { open[file] }?.let { selectedFile = file; return it }
    val accepted = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.extensionList.filter { it.accept(project, file) }
    val providers = if (accepted.any { it.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR }) accepted
                    else accepted + listOfNotNull(TextEditorProvider.getInstance().takeIf { it.accept(project, file) })
    val editors = providers.map { provider -> createEditor(provider, file).also { this.providers[it] = provider } }
    editors.forEach { Disposer.register(project, it) }
    synchronized(open) { open[file] = editors }
    selectedFile = file
    ApplicationManager.getApplication().invokeAndWait {
      // The state each provider wrote when the file was last closed is given back to its new editor.
      val saved = readStates().getChildren("entry").filterIsInstance<Element>().firstOrNull { it.getAttributeValue("file") == file.url }
      editors.forEach { editor ->
        val provider = this.providers[editor]!!
        saved?.getChildren("provider")?.filterIsInstance<Element>()?.firstOrNull { it.getAttributeValue("editor-type-id") == provider.getEditorTypeId() }
          ?.let { editor.setState(provider.readState(it, project, file)) }
      }
      editors.firstOrNull()?.selectNotify()
    }
    return editors
  }

  private fun createEditor(provider: FileEditorProvider, file: VirtualFile): FileEditor =
    if (provider is AsyncFileEditorProvider && !ApplicationManager.getApplication().isDispatchThread) {
      runBlocking {
        provider.createFileEditor(project, file, FileDocumentManager.getInstance().getDocument(file), project.coroutineScope)
      }
    }
    else provider.createEditor(project, file)

  fun closeFile(file: VirtualFile) {
    val editors = synchronized(open) { open.remove(file) } ?: return
    if (selectedFile == file) selectedFile = synchronized(open) { open.keys.lastOrNull() }
    writeStates(file, editors)
    editors.forEach { topComponents.remove(it); Disposer.dispose(it) }
  }

  /** Editor states by file in the project's workspace: `<entry file=URL><provider editor-type-id=ID>...</provider></entry>`. */
  private val statesFile get() = StateStore.storageFile(project, "fileEditorStates.xml")

  private fun readStates(): Element =
    statesFile.takeIf { Files.isRegularFile(it) }?.let { runCatching { SAXBuilder().build(it.toFile()).detachRootElement() }.getOrNull() } ?: Element("states")

  /** Keeps each editor's state as its provider writes it, for the next open of [file]. */
  private fun writeStates(file: VirtualFile, editors: List<FileEditor>) {
    val root = readStates()
    root.getChildren("entry").filterIsInstance<Element>().filter { it.getAttributeValue("file") == file.url }.forEach { root.removeContent(it) }
    val entry = Element("entry").setAttribute("file", file.url)
    for (editor in editors) {
      val provider = providers.remove(editor) ?: continue
      entry.addContent(Element("provider").setAttribute("editor-type-id", provider.getEditorTypeId())
                         .also { provider.writeState(editor.getState(FileEditorStateLevel.FULL), project, it) })
    }
    Files.createDirectories(statesFile.parent)
    Files.newOutputStream(statesFile).use { XMLOutputter(Format.getPrettyFormat()).output(org.jdom.Document(root.addContent(entry)), it) }
  }

  /** Components shown above the editor (notification panels). */
  fun getTopComponents(editor: FileEditor): List<JComponent> = topComponents[editor].orEmpty().toList()

  fun addTopComponent(editor: FileEditor, component: JComponent) {
    topComponents.getOrPut(editor) { java.util.concurrent.CopyOnWriteArrayList() }.add(component)
  }

  fun removeTopComponent(editor: FileEditor, component: JComponent) {
    topComponents[editor]?.remove(component)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
