// Stand-in for the host IDE's storage file annotation, so that the plug-in runs outside the IDE.
package com.intellij.openapi.components

annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)
