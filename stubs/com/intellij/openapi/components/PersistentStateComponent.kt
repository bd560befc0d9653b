// Stand-in for the host IDE's persistent state components, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

/** State is read from the component's @State storage file when the service is created, and written back by [StateStore]. */
interface PersistentStateComponent<T : Any> : PersistentStateComponentLoader {
  fun getState(): T?
  fun loadState(state: T)
  fun noStateLoaded() {}

  override fun loadFor(container: ComponentManager) = StateStore.load(this, container)
}
