// Stand-in for the host IDE's extension points, filled from the descriptors, so that the plug-in runs outside the IDE.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T> get() = instances(name)

  val iterable: Iterable<T> get() = extensionList

  val extensionsIfPointIsRegistered: List<T> get() = extensionList

  fun hasAnyExtensions(): Boolean = extensionList.isNotEmpty()

  fun <V : T> findExtension(cls: Class<V>): V? = extensionList.filterIsInstance(cls).firstOrNull()

  fun <V : T> findExtensionOrFail(cls: Class<V>): V = findExtension(cls) ?: error("No extension $cls in $name")

  /** Adds [extension] until [parentDisposable] is disposed, as the host's `point.registerExtension` does for tests. */
  fun registerExtension(extension: T, parentDisposable: Disposable) {
    val key = ApplicationManager.getApplication() to name
    cache[key] = extensionList + extension
    Disposer.register(parentDisposable) { cache[key] = extensionList - extension }
  }

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)

    private val cache = ConcurrentHashMap<Pair<ComponentManager, String>, List<Any>>()

    /**
     * Instances of an extension point, made once per application: the extension's own class when it
     * names one, otherwise the bean class that host.xml declares for the point (filled from the attributes).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> instances(name: String): List<T> {
      val application = ApplicationManager.getApplication()
      return cache.computeIfAbsent(application to name) {
        ApplicationManager.descriptors.extensions(name).map { ExtensionBeans.create(application, it) }
      } as List<T>
    }
  }
}

object ExtensionBeans {
  private val beanClasses = mutableMapOf<String, (ExtensionDescriptor) -> Any>()

  /** The host registers bean factories for its points whose extensions are beans (e.g. language-keyed ones). */
  fun registerBean(pointName: String, factory: (ExtensionDescriptor) -> Any) {
    beanClasses[pointName] = factory
  }

  fun create(container: ComponentManager, descriptor: ExtensionDescriptor): Any =
    beanClasses[descriptor.pointName]?.invoke(descriptor)
    ?: container.instantiate(Class.forName(descriptor.implementationClass ?: error("No class for ${descriptor.pointName}")))
}
