// Stand-in of the host platform: the kinds of quick fixes that the C/C++ engine asks the front end to carry out.
package com.jetbrains.rider.model

enum class RadQuickFixKind { CONFIGURE_C_CPP_PROPERTIES }
