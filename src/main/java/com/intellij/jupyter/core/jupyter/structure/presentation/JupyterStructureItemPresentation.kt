/*
 * Describes one structure-view node: its title, optional location, icon, header flag and execution
 * state, held in private mutable fields and exposed through read-only properties and the
 * PresentationData getters. The constructor and update both set the icon and rebuild the coloured
 * text fragments from those fields the same way, so a change to one must be mirrored in the other.
 */
package com.intellij.jupyter.core.jupyter.structure.presentation

import com.intellij.ide.projectView.PresentationData
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureElementState
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.SimpleTextAttributes

import javax.swing.Icon

data class JupyterStructureItemPresentation(
  @NlsContexts.Label
  private var myText: String,

  private var myLocation: String?,

  private var myNodeIcon: Icon?,

  private var myIsHeader: Boolean,

  private var myExecutionState: JupyterStructureElementState,

  ) : PresentationData() {

  @get:NlsContexts.Label
  val text: String get() = myText

  val location: String? get() = myLocation

  val nodeIcon: Icon? get() = myNodeIcon

  val isHeader: Boolean get() = myIsHeader

  val executionState: JupyterStructureElementState get() = myExecutionState

  init {
    setIcon(myNodeIcon)
    // Header items get a bold title, all other items a regular one.
    val titleAttributes = if (myIsHeader) SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES else SimpleTextAttributes.REGULAR_ATTRIBUTES
    addText(myText, titleAttributes)
    // A trailing space goes in only when there is a location and the item is neither running nor
    // queued; for example, a location with an idle state adds a space, while the same location
    // with a running state adds nothing.
    if (shouldAddSpace()) addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }

  internal fun update(
    @NlsContexts.Label newText: String,
    newLocation: String?,
    newIcon: Icon?,
    newIsHeader: Boolean,
    newExecutionState: JupyterStructureElementState,
  ) {
    myText = newText
    myLocation = newLocation
    myNodeIcon = newIcon
    myIsHeader = newIsHeader
    myExecutionState = newExecutionState
    setIcon(myNodeIcon)
    // Clearing is needed because addText appends, so without it the title from init or the
    // previous update would stay in front of the new one.
    clearText()
    val titleAttributes = if (myIsHeader) SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES else SimpleTextAttributes.REGULAR_ATTRIBUTES

  addText(myText, titleAttributes)
    if (shouldAddSpace()) addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }

  private fun shouldAddSpace(): Boolean =
    myLocation != null && !myExecutionState.isRunningOrQueued

  override fun getPresentableText(): String = text

  override fun getLocationString(): String? = location

  override fun getIcon(open: Boolean): Icon? = nodeIcon

  /**
   * Picks the bold key for headers, matching the bold title fragment chosen above.
   */
  override fun getTextAttributesKey(): TextAttributesKey =
    if (isHeader) JupyterStructureTextAttributes.MARKDOWN_HEADER_BOLD else JupyterStructureTextAttributes.MARKDOWN_HEADER
}
