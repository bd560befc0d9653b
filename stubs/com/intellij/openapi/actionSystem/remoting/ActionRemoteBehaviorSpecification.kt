// Stand-in for the host IDE's markers of where an action runs in remote development, so that the plug-in runs outside the IDE.
package com.intellij.openapi.actionSystem.remoting

/** Markers only: outside remote development every action runs in place. */
interface ActionRemoteBehaviorSpecification {
  interface Frontend : ActionRemoteBehaviorSpecification
  interface BackendOnly : ActionRemoteBehaviorSpecification
}
