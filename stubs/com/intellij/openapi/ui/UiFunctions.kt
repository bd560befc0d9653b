// Stand-in for the host IDE's component user data helpers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.ui

import com.intellij.openapi.util.Key
import javax.swing.JComponent

/** Stores [value] as a client property of the component under [key]. */
fun <T> JComponent.putUserData(key: Key<T>, value: T?) = putClientProperty(key, value)

@Suppress("UNCHECKED_CAST")
fun <T> JComponent.getUserData(key: Key<T>): T? = getClientProperty(key) as T?
