// Stand-in for the host IDE's UI DSL row layouts, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }
