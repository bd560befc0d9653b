// Stand-in for the host IDE's message bus, so that the plug-in runs outside the IDE.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString(): String = displayName

  companion object {
    @JvmStatic
    fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
  }
}

/** Descriptor listeners are created on first publication by [declaredListeners]. */
class MessageBus(private val declaredListeners: (Topic<*>) -> List<Any> = { emptyList() }, private val parent: MessageBus? = null) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }

  internal fun add(topic: Topic<*>, handler: Any) = subscribers.add(topic to handler)
  internal fun remove(connection: MessageBusConnection) = subscribers.removeIf { it.second in connection.handlers }

  private val children = CopyOnWriteArrayList<MessageBus>()

  @Volatile private var disposed = false

  init {
    parent?.children?.add(this)
    if (parent == null) applicationBus = this
  }

  /** Detaches this bus from its parent's broadcasts (when its project closes). */
  fun dispose() {
    parent?.children?.remove(this)
    disposed = true
  }

  /**
   * The host's application lives as long as the process: a publisher kept from a stopped stand-in application
   * publishes on the bus of the running one.
   */
  private fun live(): MessageBus = if (disposed && parent == null) applicationBus ?: this else this

  private fun own(topic: Topic<*>): List<Any> = declaredListeners(topic) + subscribers.filter { it.first == topic }.map { it.second }

  private fun up(topic: Topic<*>): List<Any> = own(topic) + (parent?.up(topic) ?: emptyList())

  private fun down(topic: Topic<*>): List<Any> = own(topic) + children.flatMap { it.down(topic) }

  /** This bus's handlers and its parents' ones, then those of the child buses (an application topic reaches project listeners). */
  private fun handlers(topic: Topic<*>): List<Any> = up(topic) + children.flatMap { it.down(topic) }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) {
        return@newProxyInstance when (method.name) {
          "equals" -> proxy === args?.get(0)
          "hashCode" -> System.identityHashCode(proxy)
          else -> topic.toString()
        }
      }
      // Also reaches the parent buses, whatever the topic, while the IDE's bus by default
      // broadcasts only to child buses.
      for (handler in live().handlers(topic)) {
        try {
          method.invoke(handler, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    } as L

  private companion object {
    @Volatile var applicationBus: MessageBus? = null
  }
}

class MessageBusConnection(private val bus: MessageBus) : Disposable {
  internal val handlers = CopyOnWriteArrayList<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    handlers.add(handler)
    bus.add(topic, handler)
  }

  override fun dispose() {
    bus.remove(this)
    handlers.clear()
  }
}
