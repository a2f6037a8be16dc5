/*
 * Runs TOCGenerator on a temporary HTML file and checks that it rewrites the file in place. A
 * table of contents is inserted after the first line, and the rest of the page is kept unchanged.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TOCGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void headingsWithoutIdOrH2AndOverSeveralLines() throws Exception {
    File file = tmp.newFile("doc.html");
    // An h3 before any h2 becomes a top-level item. An h2 spread over several lines gives the link
    // text "First" with its em markup dropped. An h2 without an id is left out, so the h3 entries
    // after it still nest under "a". Single-quoted and unquoted ids are read too.
    String page = "<h3 id=\"lone\">Lone</h3>\n"
        + "<h2 id=\"a\">\n<em>First</em>\n</h2>\n"
        + "<h3 id=\"a__x\">X</h3>\n"
        + "<h2>No id</h2>\n"
        + "<h3 id=\"a__y\">Y</h3>\n"
        + "<h3 id='a__z'>Z</h3>\n<h3 id=a__w>W</h3>\n";
    Files.write(file.toPath(), ("<h1>Title</h1>\n" + page).getBytes());

    new TOCGenerator(file.getPath()).generateTOC();

    assertEquals("<h1>Title</h1>\n"
        + "<h2 id=\"sec-contents\">Table of contents</h2>\n<div class=\"toc\">\n<ul>\n"
        + "<li><a href=\"#lone\">Lone</a>\n</li>\n"
        + "<li><a href=\"#a\">First</a>\n<ul>\n"
        + "<li><a href=\"#a__x\">X</a></li>\n<li><a href=\"#a__y\">Y</a></li>\n"
        + "<li><a href=\"#a__z\">Z</a></li>\n<li><a href=\"#a__w\">W</a></li>\n</ul>\n</li>\n"
        + "</ul>\n<hr class=\"hack\"/></div>\n" + page,
        new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n"));
  }
}
