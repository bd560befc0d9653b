// Stand-in for the host IDE's settings store, so that the plug-in runs outside the IDE: each component's
// state is kept as `<component name=...>` in an XML file under the application's config folder.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import org.jdom.Document
import org.jdom.Element
import org.jdom.input.SAXBuilder
import org.jdom.output.Format
import org.jdom.output.XMLOutputter
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

object StateStore {
  private class Entry(val component: PersistentStateComponent<*>, val name: String, val file: Path)

  private val loaded = CopyOnWriteArrayList<Entry>()

  /** Reads the component's state (or calls noStateLoaded); the state is saved again when [container] is disposed. */
  fun load(component: PersistentStateComponent<*>, container: ComponentManager) {
    val annotation = component.javaClass.getAnnotation(State::class.java) ?: return
    val entry = Entry(component, annotation.name, storageFile(container, annotation.storages.firstOrNull()?.value ?: "other.xml"))
    loaded.add(entry)
    Disposer.register(container, Disposable { save(entry); loaded.remove(entry) })
    val element = read(entry.file)?.rootElement?.getChildren("component")?.filterIsInstance<Element>()
      ?.firstOrNull { it.getAttributeValue("name") == entry.name }
    val current = component.getState()
    if (element == null || current == null) {
      component.noStateLoaded()
      return
    }
    val state = current.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (option in element.getChildren("option").filterIsInstance<Element>()) {
      val field = fields(state.javaClass)[option.getAttributeValue("name")] ?: continue
      runCatching { setValue(state, field, option) }
    }
    @Suppress("UNCHECKED_CAST")
    (component as PersistentStateComponent<Any>).loadState(state)
  }

  /** Writes the states of all live components to their files. */
  fun saveAll() = loaded.forEach(::save)

  /** One at a time: components may share a file, and a background save may meet the one on disposal. */
  @Synchronized
  private fun save(entry: Entry) {
    val state = entry.component.getState() ?: return
    val document = read(entry.file) ?: Document(Element("application"))
    val root = document.rootElement
    root.getChildren("component").filterIsInstance<Element>().filter { it.getAttributeValue("name") == entry.name }.forEach { root.removeContent(it) }
    val element = Element("component").setAttribute("name", entry.name)
    // Every stored field is written, default or not, whereas the IDE's serializer leaves out
    // values that still equal their defaults.
    for ((name, field) in fields(state.javaClass)) {
      val value = valueOf(state, field) ?: continue
      element.addContent(Element("option").setAttribute("name", name).also { write(it, value) })
    }
    root.addContent(element)
    Files.createDirectories(entry.file.parent)
    Files.newOutputStream(entry.file).use { XMLOutputter(Format.getPrettyFormat()).output(document, it) }
  }

  internal fun storageFile(container: ComponentManager, storage: String): Path {
    val configDir = ApplicationManager.getApplication().configDir
    val fileName = storage.replace(StoragePathMacros.WORKSPACE_FILE, "workspace.xml")
    // Project-level state goes under the application's config folder, keyed by project name and a
    // hash of its base path, whereas the IDE keeps it in the project's own folder.
    return if (container is Project) configDir.resolve("projects").resolve("${container.name}.${container.basePath.hashCode().toUInt()}").resolve(fileName)
    else configDir.resolve("options").resolve(fileName)
  }

  private fun read(file: Path): Document? = if (Files.isRegularFile(file)) runCatching { SAXBuilder().build(file.toFile()) }.getOrNull() else null

  /** Stored fields by property name: plain backing fields and the delegates of [BaseState] properties. */
  private fun fields(cls: Class<*>): Map<String, Field> = generateSequence(cls) { it.superclass }.takeWhile { it != Any::class.java }
    .flatMap { it.declaredFields.asSequence() }
    .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
    .associateBy { it.name.removeSuffix("\$delegate") }.onEach { it.value.isAccessible = true }

  private fun valueOf(state: Any, field: Field): Any? = field.get(state).let { if (it is BaseState.StoredProperty<*>) it.value else it }

  private fun write(option: Element, value: Any) {
    when (value) {
      is Map<*, *> -> option.addContent(Element("map").also { map ->
        value.forEach { (k, v) -> map.addContent(Element("entry").setAttribute("key", k.toString()).setAttribute("value", v.toString())) }
      })
      is Collection<*> -> option.addContent(Element("list").also { list ->
        value.forEach { list.addContent(Element("option").setAttribute("value", it.toString())) }
      })
      is Enum<*> -> option.setAttribute("value", value.name)
      else -> option.setAttribute("value", value.toString())
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun setValue(state: Any, field: Field, option: Element) {
    val delegate = field.get(state) as? BaseState.StoredProperty<Any?>
    val type = delegate?.value?.javaClass ?: field.type
    // Map and list entries come back as strings whatever their declared element type, and nested
    // objects are not read back at all, whereas the IDE's serializer rebuilds both.
    val value: Any = when {
      Map::class.java.isAssignableFrom(type) -> option.getChild("map")?.getChildren("entry")?.filterIsInstance<Element>()
                                                  ?.associateTo(LinkedHashMap()) { it.getAttributeValue("key") to it.getAttributeValue("value") } ?: return
      Collection::class.java.isAssignableFrom(type) -> option.getChild("list")?.getChildren("option")?.filterIsInstance<Element>()
                                                         ?.mapTo(if (Set::class.java.isAssignableFrom(type)) LinkedHashSet() else ArrayList()) { it.getAttributeValue("value") } ?: return
      else -> convert(option.getAttributeValue("value") ?: return, type) ?: return
    }
    if (delegate != null) delegate.value = value else field.set(state, value)
  }

  private fun convert(text: String, type: Class<*>): Any? = when (type) {
    String::class.java -> text
    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text.toBoolean()
    Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toInt()
    Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLong()
    Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDouble()
    Float::class.javaPrimitiveType, Float::class.javaObjectType -> text.toFloat()
    else -> (if (type.isEnum) type else type.superclass)?.enumConstants?.firstOrNull { (it as Enum<*>).name == text }
  }
}
