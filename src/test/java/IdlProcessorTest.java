/*
 * Checks two IdlProcessor behaviours: where long declaration lines wrap, and how an exception with
 * no constants after it is handled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class IdlProcessorTest {

  /**
   * Only wrapLinesAndPrint is needed here, so the processor reads empty input.
   */
  private static String wrap(String line) {
    StringWriter out = new StringWriter();
    PrintWriter writer = new PrintWriter(out);
    new IdlProcessor(new BufferedReader(new StringReader(""))).wrapLinesAndPrint(writer, line, false);
    writer.flush();
    return out.toString().replace(System.lineSeparator(), "\n");
  }

  @Test
  public void longLinesWrapAtEveryInAndStayWholeWithoutOne() {
    String arg = "in float coordinateNumber";
    String line = "void f(" + arg + "1, " + arg + "2, " + arg + "3, " + arg + "4, " + arg + "5, " + arg + "6);";
    // Seven spaces, the width of "void f(", so continued arguments line up under the first one.
    String pad = "       ";
    // The 175-character line breaks before the fourth "in", leaving a trailing space after "3, ".
    assertEquals("void f(" + arg + "1, " + arg + "2, " + arg + "3, \n"
                 + pad + arg + "4, " + arg + "5, " + arg + "6);\n", wrap(line));

    // With no "in" to break at, a 127-character line is printed whole.
    String noIn = "void f(" + "x".repeat(120) + ");";
    assertEquals(noIn + "\n", wrap(noIn));
  }

  @Test
  public void exceptionWithoutFollowingConstantsGetsNoExceptionCode() throws Exception {
    String idl = "exception E\n{\n  unsigned short code;\n};\ninterface Next\n{\n};\n";
    IdlProcessor processor = new IdlProcessor(new BufferedReader(new StringReader(idl)));
    StringWriter out = new StringWriter();
    // The first call reads the exception; writing it must find no constants and must not consume
    // the following interface, so the next call still returns Next.
    processor.getNextIdlInterface();
    processor.writeIdlInterfaceMethods(new PrintWriter(out, true), true);

    assertFalse(out.toString().contains("ExceptionCode"));
    assertEquals(0, processor.getConstantList().size());
    assertEquals("Next", processor.getNextIdlInterface().name);
  }
}
