// Stand-in for the host IDE's plug-in descriptor loading, so that the plug-in runs outside the IDE:
// reads META-INF/plugin.xml (this plug-in) and META-INF/host.xml (what the host registers) from the class path.
package com.intellij.openapi.extensions

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** One `<extensions>` child: its qualified extension point name and its attributes. */
class ExtensionDescriptor(val pointName: String, val attributes: Map<String, String>) {
  val implementationClass: String?
    get() = attributes["implementation"] ?: attributes["implementationClass"] ?: attributes["instance"]
            ?: attributes["serviceImplementation"] ?: attributes["provider"] ?: attributes["className"]
}

class PluginDescriptors(val roots: List<Element>) {
  /**
   * Ordering here reads only "first" and "last"; the host's "before" and "after" references to
   * other extension ids have no effect.
   */
  val extensions: List<ExtensionDescriptor> = roots.flatMap { root ->
    root.children("extensions").flatMap { ext ->
      val ns = ext.getAttribute("defaultExtensionNs").ifEmpty { "com.intellij" }
      ext.children().map { ExtensionDescriptor("$ns.${it.tagName}", it.attributeMap()) }
    }
  }.let(::ordered)

  fun extensions(pointName: String): List<ExtensionDescriptor> = extensions.filter { it.pointName == pointName }

  fun serviceImplementation(level: String, serviceInterface: String): String? =
    extensions("com.intellij.${level}Service").firstOrNull {
      (it.attributes["serviceInterface"] ?: it.attributes["serviceImplementation"]) == serviceInterface
    }?.attributes?.get("serviceImplementation")

  /** Listener classes of `<applicationListeners>` / `<projectListeners>` for a topic class. */
  fun listeners(level: String, topicClass: String): List<String> = roots.flatMap { root ->
    root.children("${level}Listeners").flatMap { it.children("listener") }
      .filter { it.getAttribute("topic") == topicClass }.map { it.getAttribute("class") }
  }

  companion object {
    fun load(loader: ClassLoader = PluginDescriptors::class.java.classLoader): PluginDescriptors {
      val factory = DocumentBuilderFactory.newInstance()
      val roots = listOf("META-INF/host.xml", "META-INF/plugin.xml").flatMap { loader.getResources(it).toList() }.map { url ->
        url.openStream().use { factory.newDocumentBuilder().parse(it).documentElement }
      }
      return PluginDescriptors(roots)
    }

    /** `order="first"` goes before the rest and `order="last"` after, as the host orders extensions. */
    private fun ordered(list: List<ExtensionDescriptor>): List<ExtensionDescriptor> =
      list.sortedBy { when { it.attributes["order"]?.contains("first") == true -> 0; it.attributes["order"]?.contains("last") == true -> 2; else -> 1 } }
  }
}

fun Element.children(tag: String? = null): List<Element> {
  val nodes = childNodes
  return (0 until nodes.length).map { nodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
}

fun Element.attributeMap(): Map<String, String> = (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
