// Stand-in of the host platform: the INI file type, with its parser.
package ini4idea.file

import com.intellij.lang.ASTNode
import com.intellij.lang.FileParser
import com.intellij.openapi.fileTypes.FileType
import ini4idea.lang.parseIni
import javax.swing.Icon

object IniFileType : FileType, FileParser {
  override val name: String = "Ini"
  override val description: String = "INI"
  override val defaultExtension: String = "ini"
  override val icon: Icon? = null
  override val isBinary: Boolean = false

  override fun parse(text: String): ASTNode = parseIni(text)
}
