// Stand-in for the host IDE's tree node presentation (text, coloured fragments, icon), so that the plug-in runs outside the IDE.
package com.intellij.ide.projectView

import com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.ui.SimpleTextAttributes
import java.awt.Color
import javax.swing.Icon

open class PresentationData : ItemPresentation {
  private var myPresentableText: String? = null
  private var myIcon: Icon? = null
  private val fragments = mutableListOf<ColoredFragment>()
  var forcedTextForeground: Color? = null

  /** Property form of [getPresentableText] / [setPresentableText]; reads go through the (overridable) getter. */
  var presentableText: String?
    @JvmName("presentableTextProperty") get() = getPresentableText()
    @JvmName("presentableTextProperty") set(value) = setPresentableText(value)

  override fun getPresentableText(): String? = myPresentableText

  fun setPresentableText(text: String?) {
    myPresentableText = text
  }

  /**
   * Always null here; the IDE's class keeps a settable location string.
   */
  override fun getLocationString(): String? = null

  override fun getIcon(unused: Boolean): Icon? = myIcon

  fun setIcon(icon: Icon?) {
    myIcon = icon
  }

  open fun getTextAttributesKey(): TextAttributesKey? = null

  fun addText(text: String, attributes: SimpleTextAttributes) = addText(ColoredFragment(text, attributes))

  fun addText(fragment: ColoredFragment) {
    fragments.add(fragment)
  }

  fun clearText() = fragments.clear()

  /** The fragments' text, or the presentable text when there are none. */
  @JvmName("getFragmentsText")
  fun getText(): String = if (fragments.isEmpty()) getPresentableText().orEmpty() else fragments.joinToString("") { it.text }
}
