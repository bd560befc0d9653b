// Stand-in for the host IDE's component containers (application and project services), so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

abstract class ComponentManager(parentBus: MessageBus?) : UserDataHolderBase(), Disposable {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private var disposed = false
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
  val messageBus: MessageBus = MessageBus({ topic -> listeners(topic) }, parentBus)

  /** Level name of this container in the descriptors: "application" or "project". */
  protected abstract val level: String

  /** The arguments a service constructor of this level may take. */
  protected abstract fun constructorArgument(type: Class<*>): Any?

  private val listenerInstances = ConcurrentHashMap<String, Any>()

  private fun listeners(topic: com.intellij.util.messages.Topic<*>): List<Any> =
    ApplicationManager.descriptors.listeners(level, topic.listenerClass.name).map { className ->
      listenerInstances.computeIfAbsent(className) { instantiate(Class.forName(it)) }
    }

  fun instantiate(cls: Class<*>): Any {
    cls.kotlin.objectInstance?.let { return it }
    val constructor = cls.declaredConstructors.sortedByDescending { it.parameterCount }
      .first { c -> c.parameterTypes.all { constructorArgument(it) != null } }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map { constructorArgument(it) }.toTypedArray())
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getService(serviceClass: Class<T>): T {
    services[serviceClass]?.let { return it as T }
    // A class with no registered implementation is created here as its own service, whereas the
    // IDE does that only for light services marked with Service.
    val implName = ApplicationManager.descriptors.serviceImplementation(level, serviceClass.name) ?: serviceClass.name
    return synchronized(services) {
      services.getOrPut(serviceClass) {
        instantiate(Class.forName(implName, true, serviceClass.classLoader)).also {
          if (it is Disposable) Disposer.register(this, it)
          (it as? PersistentStateComponentLoader)?.loadFor(this)
        }
      } as T
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getServiceIfCreated(serviceClass: Class<T>): T? = services[serviceClass] as T?

  fun isDisposed(): Boolean = disposed

  override fun dispose() {
    disposed = true
    coroutineScope.cancel()
    messageBus.dispose()
  }
}

/** Implemented by state components to read their state when created (see PersistentStateComponent). */
interface PersistentStateComponentLoader {
  fun loadFor(container: ComponentManager)
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
