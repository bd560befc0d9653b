/*
 * Direction of a vertical move: UP picks the source's start, DOWN its end.
 */
package com.intellij.jupyter.core.editor.actions.edit.mode

enum class VerticalDirection { UP, DOWN }
