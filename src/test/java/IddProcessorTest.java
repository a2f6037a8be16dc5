/*
 * Checks how IddProcessor reads bracket-keyed description text. For a member, the key that names
 * the interface wins over the key without it. Text between place-after-idl tags is held back when
 * the interface text is written, then printed by writeExamples, which empties it. Each test builds
 * a fresh processor over the same IDD string and collects output in one StringWriter through the
 * shared writer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;

public class IddProcessorTest {

  /**
   * Keys are "m::I" for the interface, "m::I::x" for the long member key and "m::x" for the short
   * one; the bracketed words inside a text line are not a key and stay in the text.
   */
  private static final String IDD =
      "[m::I]\n"
      + "Interface text [not a key]\n"
      + "<place-after-idl>\n"
      + "Example line\n"
      + "</place-after-idl>\n"
      + "After example\n"
      + "[m::I::x]\n"
      + "Long text\n"
      + "[m::x]\n"
      + "Short text\n";

  private StringWriter out = new StringWriter();
  private PrintWriter writer = new PrintWriter(out, true);

  private String written() {
    // Platform line separators become "\n", so the expected strings hold on any operating system.
    return out.toString().replace(System.lineSeparator(), "\n");
  }

  @Test
  public void longKeyComesBeforeShortKey() throws Exception {
    IddProcessor processor = new IddProcessor(new BufferedReader(new StringReader(IDD)));
    Vector members = new Vector();
    members.addElement("x");
    processor.writeMethodDescription(members, "m", "I", "Methods", "dom-method-name", writer);

    // Only the text under the long key is written, wrapped in a dd element; the short key's text
    // must not appear at all.
    assertTrue(written().contains("<dd>\nLong text\n</dd>"));
    assertFalse(written().contains("Short text"));
  }

  @Test
  public void examplesAreHeldBackUntilWrittenThenEmptied() throws Exception {
    IddProcessor processor = new IddProcessor(new BufferedReader(new StringReader(IDD)));
    processor.writeIdlModuleDocumentation("missing", writer);
    processor.writeIdlInterfaceDocumentation("m", "I", writer);
    // The module key "missing" matches nothing and writes nothing, so the output is only the
    // interface text with the tagged example lines taken out.
    assertEquals("Interface text [not a key]\nAfter example\n", written());

    assertTrue(processor.hasExamples());
    processor.writeExamples(writer);
    // The held-back example line comes after everything written so far.
    assertTrue(written().endsWith("After example\nExample line\n"));
    assertFalse(processor.hasExamples());
  }
}
