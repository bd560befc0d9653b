// Stand-in for the host IDE's tree that takes part in drag and drop, so that the plug-in runs outside the IDE.
package com.intellij.ide.dnd.aware

import javax.swing.JTree
import javax.swing.tree.TreeModel

open class DnDAwareTree(model: TreeModel) : JTree(model)
