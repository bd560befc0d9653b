// Stand-in for the host IDE's file drop events (files dropped on an editor), so that the plug-in runs outside the IDE.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import java.io.File

class FileDropEvent(val project: Project, val files: Collection<File>, val editor: Editor?)
