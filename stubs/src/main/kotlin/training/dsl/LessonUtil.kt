// Stand-in of the host platform: what lessons read about the host.
package training.dsl

object LessonUtil {
  val productName: String = "C/C++ IDE"
}
