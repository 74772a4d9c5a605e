// Stand-in of the host platform: how a tool set's directories join PATH.
package com.jetbrains.cidr.toolchains

enum class PathPolicy { PREPEND }
