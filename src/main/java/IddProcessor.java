import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * This class is used to generate documentation of interfaces
 * of a IDL file from an IDD file
 *
 * the IDD file does not contain all the IDL file's documentation
 * The IDL file is used as a guide to link all the documentatation
 * information together.<br>
 *
 */
public class IddProcessor {

  /**
   * A stream for reading the iddDoc file
   */
  private BufferedReader iddReader = null;

  /**
   * Each interface has a paragraph; if there are examples
   *  associated to it this buffer will be used to store their lines.<br>
   * They are not written inside the same tag as the general description,
   *  so this "example" buffer is employed to store these examples
   *  until they are written.
   */
  private Vector _exampleBuffer = null;

  public IddProcessor(BufferedReader iddReader) throws IOException {
    this.iddReader = iddReader;
    // seekIDD calls reset to go back to this mark before every lookup. BufferedReader throws an
    // IOException on reset once more than 1000000 characters have been read past the mark, so the
    // IDD file has to fit within that limit.
    iddReader.mark(1000000);

    _exampleBuffer = new Vector(100);
  }

  public void close() throws IOException {
    if (iddReader != null)
      iddReader.close();
  }

  /**
   * Write the documentation of a specific module
   * (ie its documentation part in "iddDoc")
   *
   * @param moduleID the id of the module
   * @param writer where to put the modules' documentation
   * @throws IOException
   */
  public void writeIdlModuleDocumentation(String moduleID, PrintWriter writer)
      throws IOException {
    // A section runs from its key line up to the next key line or end of file. If the key is
    // absent, nothing is written.
    if (seekIDD("[" + moduleID + "]")) {
      String buffer = iddReader.readLine();
      while (buffer != null && !isIDDkey(buffer)) {
        buffer = addPossibleHyperlink(buffer);
        writer.println(buffer);
        buffer = iddReader.readLine();
      }
    }
  }

  /**
   * Write the documentation of a specific interface
   * (i.e. its documentation part in "iddDoc")
   *
   * @param moduleID the id of the interface's module
   * @param interfaceID the id of the interface
   * @param writer where to put the interfaces' documentation
   * @throws IOException
   */
  public void writeIdlInterfaceDocumentation(String moduleID, String
                                             interfaceID,
                                             PrintWriter writer)
      throws IOException {
    if (seekIDD("[" + moduleID + "::" + interfaceID + "]")) {
      String buffer = iddReader.readLine();
      while (buffer != null && !isIDDkey(buffer)) {
        // Lines between the place-after-idl tags are not written here. They go to _exampleBuffer
        // and stay there, across calls, until writeExamples empties it. If the closing tag is
        // missing, the rest of the file is buffered.
        if (buffer.equalsIgnoreCase("<place-after-idl>")) {
          // if this key is found we place all examples in a Vector
          // so that they can be written later on
          buffer = iddReader.readLine();
          while (buffer != null &&
                 (!buffer.equalsIgnoreCase("</place-after-idl>"))) {
            buffer = addPossibleHyperlink(buffer);
            _exampleBuffer.addElement(buffer);
            buffer = iddReader.readLine();
          }

        }
        else {
          buffer = addPossibleHyperlink(buffer);
          writer.println(buffer);
        }
        // After an example block, this read also skips the closing tag line.
        buffer = iddReader.readLine();
      }
    }
  }

  /**
   * Returns true if there are examples associated with this interface
   */
  public boolean hasExamples() {
    if (_exampleBuffer.size() > 0)
      return true;

    return false;
  }

  /**
   * Writes the stored examples at the current position of 'writer'
   * and empties the example buffer
   */
  public void writeExamples(PrintWriter writer) throws IOException {
    for (int i = 0; i < _exampleBuffer.size(); i++) {
      String buffer = (String) _exampleBuffer.elementAt(i);
      writer.println(buffer);
    }

    // Emptying the buffer keeps one interface's examples from being written again for the next
    // one.
    _exampleBuffer.setSize(0);
  }

  /**
   * Write the documentation of methods (i.e. exceptions, return value, 
   *    parameters, description) of the given interface and type
   * (i.e. its documentation part in "iddDoc")
   *
   * @param methodList a list containing all methods ids of the "type"
   *  as written in the corresponding tag of the idlDoc file
   * @param moduleID the id of the interface's module
   * @param interfaceID the id of the interface
   * @param infoType the section description for heading and output, for
   *    example "Attributes" or "Methods"
   * @param classType the type of information as required in the style
   *   description of the xml file, for example information on attributes
   *   has class type 'attr' wheras information on methods has class type
   *   'meth'
   * @param writer where to put the interfaces' documentation
   * @throws IOException
   */
  public void writeMethodDescription(Vector methodList, String moduleID,
                                     String interfaceID, String infoType,
                                     String classType, PrintWriter writer) throws
      IOException {

    writer.println("<dl>");

    writer.println("<dt>");

    if (methodList == null || methodList.size() == 0) {
      writer.println("<strong>No defined " + infoType.toLowerCase() +
                     "</strong>");
      writer.println("</dt>");
    }
    else {
      writer.println("<strong>" + infoType + "</strong>");
      writer.println("</dt>");
      writer.println("<dd>");

      for (int i = 0; i < methodList.size(); i++) {
        String methodID;
        methodID = (String) methodList.elementAt(i);

        // For module "M", interface "I" and member "m", the long key is "[M::I::m]" and the
        // short one "[M::m]". The short key is tried only when the long one is absent.
        String possiblyLongID = "[" + moduleID + "::" + interfaceID + "::" +
            methodID + "]";
        String possiblyShortID = "[" + moduleID + "::" + methodID + "]";

        writer.println("<dl>");
        writer.println("<dt>");
        // With the same values, the anchor id is "M__I_m".
        writer.println("<span id =" + "\"" + moduleID + "__" + interfaceID +
                       "_" + methodID + "\"" + " class=\"" + classType +
                       "\">" + methodID + "</span>");
        writer.println("</dt>");
        writer.println("<dd>");

        // of course we try to find first the unique ID for the
        // description part
        if (seekIDD(possiblyLongID)) {
          String buffer = iddReader.readLine();
          while (buffer != null && !isIDDkey(buffer)) {
            buffer = addPossibleHyperlink(buffer);
            writer.println(buffer);
            buffer = iddReader.readLine();
          }
        }
        // then we try the second id
        else if (seekIDD(possiblyShortID)) {
          String buffer = iddReader.readLine();
          while (buffer != null && !isIDDkey(buffer)) {
            buffer = addPossibleHyperlink(buffer);
            writer.println(buffer);
            buffer = iddReader.readLine();
          }
        }
        else {
          writer.println("No description provided.");
        }
        writer.println("</dd>");
        writer.println("</dl>");
      }

      writer.println("</dd>");
    }

    writer.println("</dl>");

  }

  // Convenience functions

  /**
   * Returns true if 'line' begins with [
   * and ends with ]
   */
  private boolean isIDDkey(String line) {
    if (line == null)
      return false;

    line = line.trim();

    // recognized if [...] no space before, on the same line
    // and at the very beginning
    if (line.startsWith("[") &&
        line.endsWith("]") &&
        line.lastIndexOf("[") == 0 &&
        line.indexOf("]") == line.length() - 1 &&
        line.indexOf(" ") < 0) {
      return true;
    }
    return false;
  }

  /**
   * Hook for adding hyperlinks to a line; currently returns the line unchanged
   */
  private String addPossibleHyperlink(String idlLine) {
    return idlLine;
  }

  /**
   * Clean hyperlinks, which can be especially nasty
   */
  private String cleanHref(String href) {
    if (href == null)
      return href;

    //here we assume the hierarchy is like
    //xxx::xxx::element
    int index = href.lastIndexOf("::");
    if (index >= 0)
      href = href.substring(index + 2);

    return href.replace('_', '#');
  }

  /**
   * Count the number of '@' in the given string
   * @param idlLineWithHyperlinks string to count
   */
  private int countHyperlinkNumber(String idlLineWithHyperlinks) {
    int nbHyperlink = 0;

    for (int i = 0; i < idlLineWithHyperlinks.length(); i++) {
      if ( (idlLineWithHyperlinks.charAt(i) == '@')) {
        nbHyperlink++;
      }
    }
    return nbHyperlink;
  }

  // Resets the reader and positions it right after the line equal to 'IDDID'
  private boolean seekIDD(String IDDID) throws IOException {
    // This rewinds to the mark set in the constructor, so each lookup scans from the top and keys
    // can be requested in any order. A key matches only if the trimmed line equals it exactly,
    // with case counted. On false the reader is left at end of file.
    iddReader.reset();

    String nextLine = iddReader.readLine();
    String trimmedLine;

    while (nextLine != null) {
      trimmedLine = nextLine.trim();
      if (trimmedLine.equals(IDDID)) {
        return true;
      }
      nextLine = iddReader.readLine();
    }
    return false;
  }

}
