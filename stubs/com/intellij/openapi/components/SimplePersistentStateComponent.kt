// Stand-in for the host IDE's simple state component, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) : PersistentStateComponent<T> {
  @Volatile
  private var myState: T = initialState

  val state: T
    @JvmName("currentState") get() = myState

  override fun getState(): T = myState

  override fun loadState(state: T) {
    myState = state
  }
}
