// Stand-in of the host platform: the INI syntax tree. A file holds sections; a section holds its header (whose first
// child is the `[name]` token) and its properties; a property holds its key and, after `=`, its value.
package ini4idea.lang

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

object IniElementTypes {
  @JvmField val INI_FILE = IElementType("INI_FILE")
  @JvmField val INI_SECTION = IElementType("INI_SECTION")
  @JvmField val INI_SECTION_NAME = IElementType("INI_SECTION_NAME")
  @JvmField val INI_SECTION_TOKEN = IElementType("INI_SECTION_TOKEN")
  @JvmField val INI_PROPERTY = IElementType("INI_PROPERTY")
  @JvmField val INI_KEY = IElementType("INI_KEY")
  @JvmField val INI_VALUE = IElementType("INI_VALUE")
}

/** Parses INI [text]: `[section]` lines, `key = value` lines; `#`/`;` comments and blank lines are skipped. */
fun parseIni(text: String): ASTNode {
  val sections = mutableListOf<Pair<String, MutableList<ASTNode>>>()
  for (line in text.lines().map(String::trim).filter { it.isNotEmpty() && it[0] != '#' && it[0] != ';' }) {
    if (line.startsWith("[")) {
      sections += line to mutableListOf(ASTNode(IniElementTypes.INI_SECTION_NAME, line, listOf(ASTNode(IniElementTypes.INI_SECTION_TOKEN, line))))
      continue
    }
    val key = ASTNode(IniElementTypes.INI_KEY, line.substringBefore('=').trim())
    val value = if ('=' in line) listOf(ASTNode(IniElementTypes.INI_VALUE, line.substringAfter('=').trim())) else emptyList()
    sections.lastOrNull()?.second?.add(ASTNode(IniElementTypes.INI_PROPERTY, line, listOf(key) + value))
  }
  return ASTNode(IniElementTypes.INI_FILE, text, sections.map { (header, nodes) -> ASTNode(IniElementTypes.INI_SECTION, header, nodes) })
}
