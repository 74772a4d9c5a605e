package com.intellij.clion.embedded.execution.wizard

/**
 * Kind of GDB server a run configuration starts; [fusName] is the value the usage statistics record.
 */
enum class GdbServerType {
  GDBSERVER, SSH_TUNNEL, OPENOCD, STUTIL, JLINK, STLINK, QEMU, PYOCD, PEMICRO, XMD, OTHER;

  val fusName: String get() = name.lowercase()
}
