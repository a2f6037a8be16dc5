/*
 * Runs UdomBuilder end to end on the example files. It covers DOM-style HTML with and without a
 * table of contents, the HTML IDL listing, both outputs in one run, and generate() without a
 * header file. It also covers wrong use, run in a child JVM. Outputs go to a TemporaryFolder so
 * each test starts empty. assertInOrder checks the order of sections without fixing the whole
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of the program, started through main as a user starts it, on the
 * example in example/.
 */
public class UdomBuilderTest {
    /**
     * Relative paths resolve against the working directory, so the tests must run from the project
     * root.
     */
    private static final String IDL = "example/shapes.idl";
    private static final String IDD = "example/shapes.idd";
    private static final String HEADER = "example/header.txt";
    private static final String IDL_HEADER = "example/idlheader.txt";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    // Fails unless each part is found in text after the one before it.
    private static void assertInOrder(String text, String... parts) {
        // from moves past each match, so parts cannot overlap: in "ab", the parts "ab" then "b"
        // fail because the search for "b" starts at index 2.
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue("missing in order: " + part, at >= 0);
            from = at + part.length();
        }
    }

    @Test
    public void domDocumentation() throws Exception {
        File out = new File(tmp.getRoot(), "out.html");
        // Arguments go in the order IDL file, IDD file, -htmlDOM, header file, output path.
        UdomBuilder.main(new String[] {IDL, IDD, "-htmlDOM", HEADER, out.getPath()});
        String html = read(out);

        // The header file is copied verbatim, then the table of contents lists each module with
        // its interfaces and exceptions nested, under ids of the form module__name.
        assertTrue(html.startsWith(read(new File(HEADER)) + "<h2 id=\"sec-contents\">Table of contents</h2>\n"
            + "<div class=\"toc\">\n<ul>\n<li><a href=\"#dom\">Module: dom</a>\n<ul>\n"
            + "<li><a href=\"#dom__DOMException\">DOMException</a></li>\n"
            + "<li><a href=\"#dom__Node\">Node</a></li>\n</ul>\n</li>\n"
            + "<li><a href=\"#svg\">Module: svg</a>\n<ul>\n"
            + "<li><a href=\"#svg__SVGElement\">SVGElement</a></li>\n</ul>\n</li>\n</ul>\n"
            + "<hr class=\"hack\"/></div>\n\n<div class=\"header-separator\"/>\n<h2 id=\"dom\">"));
        // Within each module, the description comes first, then each interface's description and
        // IDL block, then its constants, attributes and methods; the ExceptionCode constants are
        // printed inside the exception's pre block, and angle brackets in sequence types are
        // escaped.
        assertInOrder(html,
            "<h2 id=\"dom\">", "Module: dom", "<p>The core module",
            "<h3 id=\"dom__DOMException\">", "<p>Raised when", "<pre>\nexception DOMException\n{",
            "// ExceptionCode\nconst unsigned short INDEX_SIZE_ERR = 1;", "</pre>",
            "<strong>Constants</strong>", "INDEX_SIZE_ERR", "No defined attributes",
            "<h3 id=\"dom__Node\">", "<pre>\ninterface Node\n{", "</pre>",
            "<strong>Constants</strong>", "ELEMENT_NODE", "<strong>Attributes</strong>",
            "nodeName", "(long key)", "parentNode", "No description provided.",
            "<strong>Methods</strong>", "appendChild", "(short key)", "setLocation",
            "</div>\n<p>Example: <code>parent.appendChild(child);</code></p>",
            "<h2 id=\"svg\">", "<h3 id=\"svg__SVGElement\">",
            "interface SVGElement : dom::Node\n{\n"
            + "\tsequence&lt;long&gt; getValues(in sequence&lt;long&gt; keys, in sequence&lt;float&gt; weights);");
        assertTrue(html.endsWith("</body>\n</html>\n"));
        // Element is only forward declared, as the IDL listing below shows, and gets no section.
        assertFalse("a forward declaration has no section", html.contains("dom__Element"));
        assertFalse("a comment line declares no member", html.contains("dom__Node_attribute"));
    }

    @Test
    public void notocLeavesTableOfContentsOut() throws Exception {
        File out = new File(tmp.getRoot(), "out.html");
        // -notoc goes before the file arguments; the header is then followed directly by the
        // separator.
        UdomBuilder.main(new String[] {"-notoc", IDL, IDD, "-htmlDOM", HEADER, out.getPath()});
        assertTrue(read(out).startsWith(read(new File(HEADER)) + "\n<div class=\"header-separator\"/>"));
    }

    @Test
    public void generateWritesItsOwnHeadingWithoutHeaderFile() throws Exception {
        File out = new File(tmp.getRoot(), "out.html");
        // With a null header path, generate writes its own html, body and h1 opening; the file is
        // read only after close.
        UdomBuilder builder = new UdomBuilder(IDL, IDD, null, out.getPath(), null, null);
        builder.generate();
        builder.close();
        assertInOrder(read(out), "<html>\n<body>\n<h1 id=\"svgudom\">", "<h2 id=\"dom\">");
    }

    @Test
    public void htmlIdlListing() throws Exception {
        File out = new File(tmp.getRoot(), "idl.html");
        UdomBuilder.main(new String[] {IDL, IDD, "-htmlIDL", IDL_HEADER, out.getPath()});
        String html = read(out);

        // The IDL listing starts a pre block after the header and indents each module's contents
        // by two spaces.
        assertTrue(html.startsWith(read(new File(IDL_HEADER)) + "<pre>\n\nmodule dom\n{\n\n  exception"));
        // Wrapped method arguments line up under the first argument, and a raises clause goes on
        // its own tab-indented line.
        assertInOrder(html,
            "    unsigned short code;\n  };\n\n  // ExceptionCode",
            "NOT_FOUND_ERR = 8;\n  interface Element;\n\n  interface Node\n",
            "Node appendChild(in Node newChild) \n\t\traises(DOMException);",
            "in float thirdCoordinate, \n                     in float fourthCoordinate);",
            "  };\n\n};\n\nmodule svg\n{\n\n  interface SVGElement",
            "    sequence&lt;long&gt; getValues(in sequence&lt;long&gt; keys, in sequence&lt;float&gt; weights);");
        assertTrue(html.endsWith("};\n\n</pre>\n</div>\n</body>\n</html>\n"));
    }

    @Test
    public void bothOutputsInOneRun() throws Exception {
        File out = new File(tmp.getRoot(), "out.html");
        File idlOut = new File(tmp.getRoot(), "idl.html");
        // -htmlDOM and its two paths come before -htmlIDL and its two paths.
        UdomBuilder.main(new String[] {IDL, IDD, "-htmlDOM", HEADER, out.getPath(),
                                       "-htmlIDL", IDL_HEADER, idlOut.getPath()});
        assertInOrder(read(out), "<h3 id=\"svg__SVGElement\">", "</html>");
        assertInOrder(read(idlOut), "<pre>", "interface SVGElement", "</html>");
    }

    // main exits the VM on wrong use, so it runs in a child java process.
    private static Process start(String... args) throws Exception {
        // Four fixed entries (java binary, -cp, class path, main class) come before the test's
        // arguments.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "UdomBuilder";
        System.arraycopy(args, 0, command, 4, args.length);
        // Standard error is merged into standard output, so the usage text or stack trace is read
        // from one stream.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.waitFor();
        return process;
    }

    @Test
    public void wrongUseGivesUsageOrStackTraceAndStatusOne() throws Exception {
        // The cases are too few files, too few files after -notoc, -htmlDOM without an output
        // path, and both options in the reverse of the order that bothOutputsInOneRun uses.
        String[][] wrongUses = {
            {IDL},
            {"-notoc", IDL},
            {IDL, IDD, "-htmlDOM", HEADER},
            {IDL, IDD, "-htmlIDL", IDL_HEADER, "a.html", "-htmlDOM", HEADER, "b.html"},
        };
        for (String[] args : wrongUses) {
            Process process = start(args);
            assertEquals(1, process.exitValue());
            assertTrue(new String(process.getInputStream().readAllBytes()).startsWith("Usage: UdomBuilder"));
        }

        // A missing input file ends with status 1 and the exception name in the merged output.
        Process process = start("missing.idl", IDD);
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("FileNotFoundException"));

        // /dev/full fails every write, as a full disk does
        process = start("-notoc", IDL, IDD, "-htmlDOM", HEADER, "/dev/full");
        // A failed write is reported as "Could not write" with status 1, not ignored.
        assertEquals(1, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("Could not write"));
    }
}
