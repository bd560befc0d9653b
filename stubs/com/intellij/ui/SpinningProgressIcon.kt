// Stand-in for the host IDE's spinning progress icon, so that the plug-in runs outside the IDE (blank).
package com.intellij.ui

class SpinningProgressIcon : AnimatedIcon()
