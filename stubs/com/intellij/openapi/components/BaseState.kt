// Stand-in for the host IDE's observable state beans, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A state bean whose properties are [StoredProperty] delegates; [StateStore] reads and writes their values. */
abstract class BaseState {
  @Transient
  var modificationCount: Long = 0
    private set

  protected fun <T> property(defaultValue: T): StoredProperty<T> = StoredProperty(defaultValue)

  protected fun <T : Enum<*>> enum(defaultValue: T): StoredProperty<T> = StoredProperty(defaultValue)

  inner class StoredProperty<T>(var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      if (this.value != value) modificationCount++
      this.value = value
    }
  }
}
