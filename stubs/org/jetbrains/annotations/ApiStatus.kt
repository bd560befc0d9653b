// Stand-in for the API status annotations that the host IDE's code carries, so that the plug-in builds outside the IDE.
package org.jetbrains.annotations

class ApiStatus {
  annotation class Internal
  annotation class ScheduledForRemoval
}
