/*
 * Direction of a horizontal caret move between cell sources.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

enum class HorizontalDirection { LEFT, RIGHT }
