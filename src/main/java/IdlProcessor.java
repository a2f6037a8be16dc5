import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This class is used to handle information concerning interfaces
 * of a IDL file
 */
public class IdlProcessor {

  /**
   * A stream for reading the IDL file
   */
  private BufferedReader idlReader = null;

  // lists that are filled by 'writeIdlInterfaceMethods'

  /**
   * List of the attributes of the last interface parsed by 'writeIdlInterfaceMethods'
   */
  private Vector attributeList = null;
  /**
   * List of the methods of the last interface parsed by 'writeIdlInterfaceMethods'
   */
  private Vector methodList = null;

  /**
   * List of the constants of the last interface parsed by 'writeIdlInterfaceMethods'
   */
  private Vector constantList = null;

  /**
   * Builds IdlProcessor with given reader
   *
   * @param rdr a reader built upon the IDL file
   */
  public IdlProcessor(BufferedReader rdr) {
    idlReader = rdr;

    attributeList = new Vector();
    methodList = new Vector();
    constantList = new Vector();
  }

  public void close() throws IOException {
    if (idlReader != null)
      idlReader.close();
  }

  // Access

  /**
   * Returns the attribute list of the last interface written using
   * 'writeIdlInterfaceMethods'
   */
  public Vector getAttributeList() {
    return attributeList;
  }

  /**
   * Returns the method list of the last interface written using 'writeIdlInterfaceMethods'
   */
  public Vector getMethodList() {
    return methodList;
  }

  /**
   * Returns the constant list of the last interface written using 'writeIdlInterfaceMethods'
   */
  public Vector getConstantList() {
    return constantList;
  }

  /**
   * Get next interface from the idl file
   * @return IdlInterface found, null if none is found
   */
  public IdlInterface getNextIdlInterface() throws IOException {
    String line;
    IdlInterface result = new IdlInterface();

    line = idlReader.readLine();
    // The end test uses the untrimmed line, so an indented "};" does not stop it. Declarations
    // ending in ";" are skipped as forward declarations.
    while ( (line != null) &&
           (!line.equalsIgnoreCase("};"))
        ) {
      line = line.trim();

      if (line.startsWith("interface") && (!line.endsWith(";"))) {
        result.name = line.substring(9).trim();
        result.type = UdomBuilder.TYPE_INTERFACE;
        return result;
      }
      if (line.startsWith("exception") && (!line.endsWith(";"))) {
        result.name = line.substring(9).trim();
        result.type = UdomBuilder.TYPE_EXCEPTION;
        return result;
      }
      line = idlReader.readLine();
    }
    return null;
  }

  /**
   * Get next module from the IDL file
   * @return module name
   */
  public String getNextIdlModule() throws IOException {
    String line = null;

    line = idlReader.readLine();
    while (line != null) {
      line = line.trim();
      if (line.startsWith("module") && (!line.endsWith(";"))) {
        // substring(7) skips "module" and the one character after it.
        return line.substring(7).trim();
      }
      line = idlReader.readLine();
    }
    return null;
  }

  /**
   * Write methods part of an interface while parsing identifiers
   * of the methods (lines containing '('),
   * of attributes (lines containing 'attribute'),
   * and of constants (lines containing '=' sign)
   * @param writer where to put the interfaces' documentation
   * @param writeCorbaExceptions if true, CORBA exceptions may be present
   *   in the output
   */
  public void writeIdlInterfaceMethods(PrintWriter writer, boolean
                                       writeCorbaExceptions) throws
      IOException {
    String line;
    // The lists are cleared on every call, so the getters reflect only the latest interface. They
    // return these same Vectors, which change on the next call.
    constantList.clear();
    attributeList.clear();
    methodList.clear();

    line = idlReader.readLine();

    if (line == null) {
      return;
    }

    while (line != null) {
      line = line.trim();
      if (line.equalsIgnoreCase("{")) {
        writer.println(line);
      }
      else {
        if (line.equalsIgnoreCase("};")) {
          writer.println(line);
          break;
        }
        else {
          if (line.length() > 0) {
            wrapLinesAndPrint(writer, line, true);
          }

          // Save signature; comment lines (//, /* and the * lines of a block comment) declare none
          if ( (!line.startsWith("/")) && (!line.startsWith("*")) &&
              (!isAttribute(line)) &&
              (!isMethod(line))) {
            isConstant(line);
          }
        }
      }
      line = idlReader.readLine();
    }

    // Now the CORBA exceptions, if any
    if (writeCorbaExceptions == true) {
      // to mark whether we already have introduced CORBA
      //specific exceptions
      boolean alreadyStartedExceptions = false;
      //Reading an arbitrary section to see how many exceptions are present
      //we read 100 000 characters ahead
      idlReader.mark(100000);
      line = idlReader.readLine();
      while (line != null) {
        line = line.trim();

        if ( (!line.startsWith("//")) && isConstant(line)) {
          if (alreadyStartedExceptions == false) {
            // we add to the document the CORBA exceptions string
            writer.println("");
            writer.println("// ExceptionCode");
            alreadyStartedExceptions = true;
          }
          writer.println(line);

        }
        // comments and empty lines are skipped
        else if (line.startsWith("//") ||
                 line.equalsIgnoreCase("")) {
        }
        //case of everything else
        else {
          break;
        }

        line = idlReader.readLine();
      }
      //Back to where we marked
      idlReader.reset();
    }
  }

  /**
   * Tries to break long lines and print
   * If the line is greater than 100 chars long, it looks for the word 'in' as a
   * separator. If the line has a 'raises', the raises part is put on separate
   * lines using the same format as for the 'in' parts
   *
   * @param writer output stream
   * @param line line to break and write
   * @param indent true if the main lines should be preceded by a tab
   */
  public void wrapLinesAndPrint(PrintWriter writer, String line,
                                boolean indent) {
    final int edgeLen = 100;
    int raisesInd = -1;
    String raisesPart = null;
    String remains;
    int startIndent = 0;
    int pos = 0;

    // Removes the 'raises' part, if it exists
    raisesInd = line.indexOf("raises");
    if (raisesInd >= 0) {
      raisesPart = line.substring(raisesInd);
      line = line.substring(0, raisesInd);
    }

    // Breaks main part of line if too long
    while (line.length() > edgeLen) {
      // Looks from most right possible
      pos = line.lastIndexOf("in ", edgeLen);

      // After the first split the rest starts with "in ", so lastIndexOf can return 0. Stopping
      // there prevents splitting at the same place forever.
      if (pos <= 0) // wrapping impossible at 'in' delimiters
        break;

      remains = line.substring(0, pos);
      line = line.substring(pos);
      for (int i = 0; i < startIndent; i++)
        remains = " " + remains;

      if (indent)
        writer.print("\t");
      checkBracketsAndPrintln(writer, remains);

      // Tries to align continuation lines after 'in' keywords
      startIndent = remains.indexOf("in ");
    }

    if (line.length() > 0) {
      // print remaining pieces
      for (int i = 0; i < startIndent; i++)
        line = " " + line;

      if (indent)
        writer.print("\t");
      checkBracketsAndPrintln(writer, line);
    }

    // print raise part
    if (raisesPart != null) {
      for (int i = 0; i < startIndent; i++)
        raisesPart = " " + raisesPart;

      // Two tabs are printed here whether or not indent is set.
      writer.print("\t\t"); // One more tab to align for 'raises' keyword
      checkBracketsAndPrintln(writer, raisesPart);
    }
  }

  // Convenience methods

  /**
   * Returns true if 'buffer' is an attribute definition
   * as in xxx { xxxx } attribute xxxx
   * it adds the name to the Vector attributeList
   * @param line string to analyze
   */
  private boolean isAttribute(String line) {
    if (line == null)
      return false;

    int index = line.indexOf("attribute");

    if (index >= 0) {

      //it's an attribute
      String attributeName = line.substring(line.lastIndexOf(" ") + 1,
                                            line.length() - 1); //dropping the last char
      attributeList.addElement(attributeName);
      return true;
    }
    return false;
  }

  /**
   * Returns true if 'buffer' is of the form
   * as in xxx (yyyy)
   * it adds the name to the Vector methodList
   * @param line string to analyze
   */
  private boolean isMethod(String line) {

    if (line == null)
      return false;

    int index = line.indexOf("(");

    if (index >= 0) {
      //it's a method
      String methodSignature = line.substring(0, index);
      // For example, "void f(in long x);" gives "f".
      String methodName = methodSignature.substring(
          methodSignature.lastIndexOf(" ") + 1);
      methodList.addElement(methodName);
      return true;
    }
    return false;
  }

  /**
   * Returns true if line contains an assignment, i.e. if it is of the form
   * as in xxx = string or xxx = 12
   * it adds the name to the Vector constantList
   * @param line line to parse
   */
  private boolean isConstant(String line) {

    if (line == null)
      return false;

    int index = line.indexOf("=");

    if (index >= 0) {
      //it's a constant
      String leftPart = line.substring(0, index).trim();
      // For example, "const long MAX = 10;" gives "MAX".
      String constantName = leftPart.substring(leftPart.lastIndexOf(" ") + 1);
      constantList.addElement(constantName);
      return true;
    }
    return false;
  }

  /**
   * Replace every '<' char with '&lt;' and every '>' char with '&gt;'
   * and then calls println
   * @param writer stream where to write
   * @param line line to parse
   */
  private void checkBracketsAndPrintln(PrintWriter writer, String line) {
    int pos;

    // Process < char
    pos = line.indexOf("<");
    while (pos >= 0) {
      String firstPiece = line.substring(0, pos);
      String secondPiece = line.substring(pos + 1);
      line = firstPiece + "&lt;" + secondPiece;
      pos = line.indexOf("<");
      System.out.println(line);
    }

    // Process > char
    pos = line.indexOf(">");
    while (pos >= 0) {
      String firstPiece = line.substring(0, pos);
      String secondPiece = line.substring(pos + 1);
      line = firstPiece + "&gt;" + secondPiece;

      pos = line.indexOf(">");
      System.out.println(line);
    }

    writer.println(line);
  }

}
