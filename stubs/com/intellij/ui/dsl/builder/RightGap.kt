// Stand-in for the host IDE's UI DSL gap after a cell, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

enum class RightGap { SMALL, COLUMNS }
