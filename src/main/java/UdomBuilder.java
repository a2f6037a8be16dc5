/*
 * Turns an IDL source and a companion IDD documentation source into HTML: an optional DOM page
 * that sets each module and interface beside its documentation and IDL definition, and an optional
 * page that reprints the raw IDL with HTML escaping. main parses the arguments, the constructor
 * opens every reader and writer up front, generate and generateHtmlIDL each use their own readers,
 * and close then releases them. The IDL file is opened twice, once for IdlProcessor's parsing and
 * once as raw text for the IDL page, so the two outputs read it independently. A table of contents
 * is built last, from the finished DOM output.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class UdomBuilder {
    /**
     * Values of IdlInterface.type; generate writes the keyword interface for 1 and exception for
     * any other value.
     */
    public static final int TYPE_INTERFACE = 1;

    public static final int TYPE_EXCEPTION = 2;

    private IddProcessor iddProcessor = null;

    private IdlProcessor idlProcessor = null;

    /**
     * Header text copied verbatim into the DOM output ahead of the modules; null when no -htmlDOM
     * header was given.
     */
    private BufferedReader headerReader = null;

    /**
     * Header text copied verbatim to the top of the IDL page; null when no -htmlIDL header was
     * given.
     */
    private BufferedReader htmlIdlHeaderReader = null;

    /**
     * Second reader over the IDL file, separate from the one IdlProcessor parses, whose raw lines
     * feed generateHtmlIDL.
     */
    private BufferedReader htmlIdlReader = null;

    private String outputName = null;

    /**
     * DOM output, null unless an output name was given; main calls generate only when it exists.
     */
    private PrintWriter writer = null;

    /**
     * IDL page output, null unless -htmlIDL named a file.
     */
    private PrintWriter idlWriter = null;

    /**
     * Built even when outputName is null; main calls writeTOC only when the DOM output exists.
     */
    private TOCGenerator _tocGenerator = null;

    public UdomBuilder(String idlName, String iddName, String headerName,
                       String outputName, String idlHeaderName, String idlOName)
        throws IOException
    {

        File  idlFile = new File(idlName);
        File  iddFile = new File(iddName);
        File  headerFile = null;
        File  htmlIdlHeaderFile = null;
        this.outputName = outputName;

        _tocGenerator = new TOCGenerator(this.outputName);

        if (outputName != null) {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(outputName)));
        }

        if (idlOName != null) {
            idlWriter = new PrintWriter(new BufferedWriter(new FileWriter(idlOName)));
        }

        if (headerName != null) {
            headerFile = new File(headerName);
            headerReader = new BufferedReader(new InputStreamReader(new FileInputStream(headerFile)));
        }

        if (idlHeaderName != null) {
            htmlIdlHeaderFile = new File(idlHeaderName);
            htmlIdlHeaderReader= new BufferedReader(new InputStreamReader(new FileInputStream(htmlIdlHeaderFile)));
        }


        // rdr and iddReader are handed to the processors, which release them through their own
        // close methods.
        BufferedReader rdr = new BufferedReader(new InputStreamReader(new FileInputStream(idlFile)));
        htmlIdlReader = new BufferedReader(new InputStreamReader(new FileInputStream(idlFile)));

        BufferedReader iddReader = new BufferedReader(new InputStreamReader(new FileInputStream(iddFile)));
        iddProcessor = new IddProcessor(iddReader);
        idlProcessor = new IdlProcessor(rdr);
    }

    /**
     * Each null check matches an optional stream the constructor may have skipped; an IOException
     * from any close ends the sequence without being reported.
     */
    public void close() {
        try {
            if (headerReader != null) {
                headerReader.close();
            }

            if (htmlIdlHeaderReader != null) {
                htmlIdlHeaderReader.close();
            }

            if (htmlIdlReader != null) {
                htmlIdlReader.close();
            }

            if (writer != null) {
                writer.close();
            }

            if (idlWriter != null) {
                idlWriter.close();
            }

            if (idlProcessor != null) {
                idlProcessor.close();
            }

            if (iddProcessor != null) {
                iddProcessor.close();
            }
        } catch (IOException ioex) {
        }
    }

    /**
     * Exits with status 1, so main never continues past a call to it.
     */
    private static void syntax() {
        System.out.println("Usage: UdomBuilder [-notoc] source.idl source.idd\n" +
                           "                   [-htmlDOM header.txt output.html]\n" +
                           "                   [-htmlIDL idlheader.txt idloutput.html]");
        System.exit(1);
    }

    public static void main(String []args) {
        if (args.length < 2) {
            syntax();
        }

        // arg indexes the next unread argument; -notoc shifts both source names right by one,
        // which is why at least three arguments are then required.
        int arg = 0;
        boolean toc = true;
        if (args[arg].equalsIgnoreCase("-notoc")) {
            toc = false;
            arg++;
            if (args.length < 3) syntax();
        }
        String idlName = args[arg++];
        String iddName = args[arg++];

        String headerName = null;
        String outputName = null;
        String idlHeaderName = null;
        String idlOName = null;
        // Dispatch on the count left after the two source names: 0 gives no HTML output, 6 needs
        // -htmlDOM and then -htmlIDL, each followed by its header and output names, and 3 takes
        // either flag with its pair; e.g. 'a.idl a.idd -htmlIDL h.txt o.html' leaves 3, with
        // args[2] the flag. With 3 and any other word, both outputs stay off.
        switch (args.length-arg) {
        case 0:
            break;
        case 6:
            if (!args[arg].equalsIgnoreCase("-htmlDOM") ||
                !args[arg+3].equalsIgnoreCase("-htmlIDL")) {

                syntax();
            }
            headerName = args[arg+1];
            outputName = args[arg+2];
            idlHeaderName = args[arg+4];
            idlOName = args[arg+5];
            break;
        case 3:
            if (args[arg].equalsIgnoreCase("-htmlDOM")) {
                headerName = args[arg+1];
                outputName = args[arg+2];
            } else if (args[arg].equalsIgnoreCase("-htmlIDL")) {
                idlHeaderName = args[arg+1];
                idlOName = args[arg+2];
            }
            break;
        default:
            syntax();
        }

        try {
            // The constructor opens every named file; each generator runs only for an output that
            // was named.
            UdomBuilder udomBuilder = new UdomBuilder(idlName, iddName,
                                                      headerName, outputName,
                                                      idlHeaderName, idlOName);


            if (outputName != null) {
                udomBuilder.generate();
            }

            if (idlOName != null) {
                udomBuilder.generateHtmlIDL();
            }

            udomBuilder.close();
            // PrintWriter keeps write errors, such as a full disk, to itself until asked.
            if ((udomBuilder.writer != null && udomBuilder.writer.checkError()) ||
                (udomBuilder.idlWriter != null && udomBuilder.idlWriter.checkError())) {
                throw new IOException("Could not write the output files");
            }

            // The table of contents is read from the closed DOM output, so it is built only when
            // that output was requested.
            if (toc && outputName != null)
                udomBuilder.writeTOC();
        } catch (IOException ioex) {
            ioex.printStackTrace();
            System.exit(1);
        }
    }

    public void generateHtmlIDL() throws IOException {
        System.out.println("Begin writing the IDL in a html file");
        // The constructor always sets htmlIdlReader, so this returns early only when no IDL header
        // was given; main sets the header and output names together.
        if (htmlIdlHeaderReader == null || htmlIdlReader == null) {
            System.out.println("HTML IDL will not be generated.");
            return;
        }

        writeIdlHeader();
        System.out.println("IDL Header written.");

        idlWriter.println("<pre>");

        String line = htmlIdlReader.readLine();

        // Tracks whether a blank line was just written, so block starts get
        // exactly one separating blank line.
        boolean lastWasGap = false;
        while (line != null) {
            String trimmedLine = line.trim();
            if (trimmedLine.equalsIgnoreCase("pragmas") ||
                trimmedLine.equalsIgnoreCase("[") ||
                trimmedLine.startsWith("interface") ||
                trimmedLine.startsWith("exception") ||
                trimmedLine.startsWith("module")) {

                if (!trimmedLine.endsWith(";")) {
                    // At most one blank line precedes a block start; after a '};' or ']' the gap
                    // was already written.
                    if (lastWasGap == false) {
                        idlWriter.println();
                    }
                    lastWasGap = false;
                    checkBracketsAndPrintln(line);

                    line = htmlIdlReader.readLine();
                    continue;

                }
            }

            // Block ends get a trailing blank line, while blank input lines are dropped, so the
            // output spacing comes only from these rules.
            if (line.endsWith("};") || line.endsWith("]")) {
                checkBracketsAndPrintln(line);
                idlWriter.println();
                lastWasGap = true;
            } else if (trimmedLine.length() > 0) {
                checkBracketsAndPrintln(line);
                lastWasGap = false;
            }

            line = htmlIdlReader.readLine();
        }

        // The closing div, body and html tags have no opening tags in this method, so they pair
        // with the header text.
        idlWriter.println("</pre>");
        idlWriter.println("</div>");
        idlWriter.println("</body>");
        idlWriter.println("</html>");
        System.out.println("HTML IDL successfully written.");
    }

    /**
     * Every '<' and '>' becomes an entity, so "sequence<long> x" is written as
     * "sequence&lt;long&gt; x" before wrapping.
     */
    private void checkBracketsAndPrintln(String str) {
        // Each pass searches again from the start of the string; the loop ends because '&lt;'
        // itself contains no '<'. Each intermediate string is also echoed to standard output.
        int i = str.indexOf("<");
        while (i >= 0) {
            String preStr = str.substring(0, i);
            String postStr = str.substring(i+1);
            str = preStr + "&lt;" + postStr;
            i = str.indexOf("<");
            System.out.println(str);
        }

        // Runs after the '<' pass, which is safe because neither '&lt;' nor '&gt;' contains '>'.
        i = str.indexOf(">");
        while (i >= 0) {
            String preStr = str.substring(0, i);
            String postStr = str.substring(i+1);
            str = preStr + "&gt;" + postStr;
            i = str.indexOf(">");
            System.out.println(str);
        }

        // The escaped string, not the original line, is handed to IdlProcessor for wrapping and
        // output.
        idlProcessor.wrapLinesAndPrint(idlWriter, str, false);
    }

    public void generate() throws IOException {
        System.out.println("Begin writing documentation..");
        String nextModule = null;

        // Without a header, a minimal html, body and heading opening is written instead; the
        // closing tags at the end serve both cases.
        if (headerReader != null) {
            writeHeader();
            System.out.println("Header written.");
        }  else {
            writer.println("<html>");
            writer.println("<body>");
            writer.println("<h1 id=\"svgudom\">");
            writer.println("SVG DOM Subset");
            writer.println("</h1>");
        }

        // Modules and interfaces come from one sequential parse: the next module is requested only
        // after getNextIdlInterface has returned null for the current one.
        nextModule = idlProcessor.getNextIdlModule();

        System.out.println("Writing modules.");
        while(nextModule != null) {
            IdlInterface ifc;
            writer.println("");
            writer.println("<div class=\"header-separator\"/>");
            String moduleid = nextModule;
            moduleid.replaceAll(":", "_");
            // moduleid and the bare interface name together form the h3 ids, e.g. module dom and
            // interface Node give 'dom__Node'.
            writer.println("<h2 id=\"" + moduleid + "\">");
            writer.println("<span class=\"DOMModuleName\">" +
                           "Module: " + nextModule + "</span>");
            writer.println("</h2>");
            // The module's own separator already precedes its first interface, so only later
            // interfaces add one.
            boolean firstInterface = true;

            writer.println("");
            iddProcessor.writeIdlModuleDocumentation(nextModule, writer);

            ifc = idlProcessor.getNextIdlInterface();
            while(ifc != null) {
                // The bare name keys the documentation lookups and the id, while the IDL
                // definition below still prints ifc.name with its inheritance.
                String ifcName = removeInheritanceFromName(ifc.name);

                writer.println("");
                writer.println("<!--**************************************************-->");
                writer.println("");
                if (!firstInterface) {
                    writer.println("<div class=\"header-separator\"/>");
                }
                firstInterface = false;
                writer.println("<h3 id=\"" + moduleid+"__"+ifcName + "\">");

                writer.println("<span class=\"DOMInterfaceName\">" +
                               ifcName + "</span>");
                writer.println("</h3>");
                writer.println("");
                writer.println("<div>");

                iddProcessor.writeIdlInterfaceDocumentation(nextModule,
                                                            ifcName, writer);
                writer.println("</div>");

                writer.println("<div class=\"idl-definition\">");
                writer.println("<dl>");
                writer.println("<dt class=\"idlDef\">");
                writer.println("IDL Definition");
                writer.println("</dt>");

                writer.println("<dd>");
                writer.println("<div class=\"idl-code\">");
                writer.println("<pre>");

                // The boolean passed on tells writeIdlInterfaceMethods whether the current block
                // is an exception.
                if (ifc.type == TYPE_INTERFACE) {
                    writer.println("interface " + ifc.name);
                    idlProcessor.writeIdlInterfaceMethods (writer, false);
                } else {
                    writer.println("exception " + ifc.name);
                    idlProcessor.writeIdlInterfaceMethods(writer, true);
                }

                writer.println("</pre>");
                writer.println("</div>");
                writer.println("</dd>");
                writer.println("</dl>");
                writer.println("");

                // Called after writeIdlInterfaceMethods for the same interface, and reads the
                // constant, attribute and method lists from idlProcessor.
                writeIdlInterfaceMethodDocumentation(nextModule, ifcName);

                writer.println("</div>");

                // Examples, when IddProcessor reports any, follow the closing div of the
                // interface.
                if (iddProcessor.hasExamples())
                    iddProcessor.writeExamples(writer);

                ifc = idlProcessor.getNextIdlInterface();
            }

            nextModule = idlProcessor.getNextIdlModule();
        }

        writer.println("</body>");
        writer.println("</html>");
    }

    private void writeTOC() throws IOException {
        System.out.println("Start building Table of contents");
        _tocGenerator.generateTOC();
    }


    /**
     * Writes three sections in fixed order, each given one member list, a section title and the
     * CSS class used for the member names.
     */
    private void writeIdlInterfaceMethodDocumentation(String module, String ifc)
        throws IOException
    {
        iddProcessor.writeMethodDescription(idlProcessor.getConstantList(),
                                            module, ifc, "Constants",
                                            "dom-constant-name", writer);

        iddProcessor.writeMethodDescription(idlProcessor.getAttributeList(),
                                            module, ifc, "Attributes",
                                            "dom-attr-name", writer);

        iddProcessor.writeMethodDescription(idlProcessor.getMethodList(),
                                            module, ifc, "Methods",
                                            "dom-method-name", writer);
    }

    /**
     * For 'Element : Node' the colon is at index 8 and the result is substring(0, 7), 'Element',
     * dropping the space before the colon; a name without a colon is returned as is.
     */
    private String removeInheritanceFromName(String name) {
        int i = name.indexOf(":");
        if (i >= 0)
            return name.substring(0, i-1);
        else
            return name;
    }

    /**
     * readLine strips line terminators and println adds the platform separator, so the header's
     * line endings may change.
     */
    private void writeHeader() throws IOException {
        String line = headerReader.readLine();

        while (line != null) {
            writer.println(line);

            line = headerReader.readLine();
        }
    }

    /**
     * Same copy as writeHeader but into the IDL page, with its own null guard since
     * generateHtmlIDL is public.
     */
    private void writeIdlHeader() throws IOException {
        if (htmlIdlHeaderReader == null)
            return;
        String line = htmlIdlHeaderReader.readLine();

        while (line != null) {
            idlWriter.println(line);

            line = htmlIdlHeaderReader.readLine();
        }
    }
}
