// Stand-in for the host IDE's observable component condition, so that the plug-in runs outside the IDE.
package com.intellij.ui.layout

/** A condition on components that tells its listeners when it changes. */
abstract class ComponentPredicate : () -> Boolean {
  abstract override fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}
