package com.intellij.idea

import java.nio.file.Files
import java.nio.file.Path

/**
 * A CMake folder whose test program has its own TEST macro and a main that prints Google-Test-style lines: in `tests`
 * Math (a passing, a failing and a disabled test) and Text (a passing test); `broken` does not compile; `more` holds
 * TEST_P and TYPED_TEST tests of no target; `docs` holds no C/C++ file. Made once, so its build is reused.
 */
val cmakeTestProject: Path by lazy {
  val dir = Files.createTempDirectory("cmake-tests")
  fun write(path: String, vararg lines: String) =
    Files.writeString(dir.resolve(path).also { Files.createDirectories(it.parent) }, lines.joinToString("\n", postfix = "\n"))
  write("CMakeLists.txt", "cmake_minimum_required(VERSION 3.16)", "project(calc CXX)",
        "add_executable(calc_tests tests/main.cpp tests/math_test.cpp tests/text_test.cpp)",
        "add_executable(broken_tests tests/main.cpp broken/broken_test.cpp)")
  write("tests/minitest.h", "#pragma once", "#include <cstdio>", "#include <vector>",
        "struct TestCase { const char *suite, *name; void (*body)(bool &ok); };",
        "inline std::vector<TestCase> &allTests() { static std::vector<TestCase> tests; return tests; }",
        "struct Registration { Registration(TestCase test) { allTests().push_back(test); } };",
        "#define TEST(suite, name) static void suite##_##name(bool &ok); \\",
        "  static Registration suite##_##name##_registration({#suite, #name, suite##_##name}); static void suite##_##name(bool &ok)",
        "#define EXPECT_EQ(a, b) if ((a) != (b)) { ok = false; std::printf(\"%s:%d: Failure\\n\", __FILE__, __LINE__); }")
  write("tests/main.cpp", "#include <cstring>", "#include <string>", "#include \"minitest.h\"",
        "int main(int argc, char **argv) {",
        "  std::string filter = argc > 1 && !std::strncmp(argv[1], \"--gtest_filter=\", 15) ? std::string(\":\") + (argv[1] + 15) + \":\" : \"\";",
        "  int failed = 0;",
        "  for (const TestCase &test : allTests()) {",
        "    std::string name = std::string(test.suite) + \".\" + test.name;",
        "    if (!filter.empty() && filter.find(\":\" + name + \":\") == std::string::npos) continue;",
        "    if (!std::strncmp(test.name, \"DISABLED_\", 9)) { std::printf(\"[  SKIPPED ] %s\\n\", name.c_str()); continue; }",
        "    std::printf(\"[ RUN      ] %s\\n\", name.c_str());",
        "    bool ok = true;",
        "    test.body(ok);",
        "    std::printf(ok ? \"[       OK ] %s\\n\" : \"[  FAILED  ] %s\\n\", name.c_str());",
        "    failed += !ok;",
        "  }",
        "  return failed != 0;",
        "}")
  write("tests/math_test.cpp", "#include \"minitest.h\"", "", "TEST(Math, Add) { EXPECT_EQ(2 + 2, 4); }", "",
        "TEST(Math, Divide) { EXPECT_EQ(7 / 2, 3.5); }", "", "TEST(Math, DISABLED_Overflow) { EXPECT_EQ(1, 2); }")
  write("tests/text_test.cpp", "#include <string>", "#include \"minitest.h\"", "TEST(Text, Concat) { EXPECT_EQ(std::string(\"a\") + \"b\", \"ab\"); }")
  write("broken/broken_test.cpp", "#include \"../tests/minitest.h\"", "TEST(Broken, Compiles) { EXPECT_EQ(undefined_name, 1); }")
  write("more/param_test.cpp", "TEST_P(Param, Check) {}", "", "  TYPED_TEST(Typed, Works) {}", "TEST_F(Fixture, Runs) {}")
  write("docs/notes.txt", "no tests here")
  dir
}

/** Runs [command] on [dir] with a backend that has loaded the solution. */
fun runHostLoaded(dir: Path, vararg command: String): List<String> {
  val backend = Files.writeString(Files.createTempFile("backend", ".properties"), "loaded=true\n")
  return withProperties("standin.backend" to backend.toString()) { runHostIn(dir, *command) }
}
