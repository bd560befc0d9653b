// Stand-in for the host IDE's UI DSL gap above a row, so that the plug-in runs outside the IDE.
package com.intellij.ui.dsl.builder

enum class TopGap { NONE, SMALL, MEDIUM }
