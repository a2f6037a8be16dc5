import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Generates a table of contents for the html file in parameter
 * right after the level one header
 */

public class TOCGenerator {

  // we keep in memory the file name, since we actually write
  // everything into it after the TOC has been generated
  private String _fileName = null;

  /**
   * This holds every line of the file in order, kept so the file can be rewritten with the table
   * inserted.
   */
  private Vector _fileBuffer = null;

  public TOCGenerator(String fileName) {
    _fileName = fileName;
    _fileBuffer = new Vector(1000);
  }

  public void generateTOC() throws IOException  {

    // we read the file and store the FileBuffer in memory
    File toReadFile = new File(_fileName);

    BufferedReader reader = new BufferedReader(new InputStreamReader( new FileInputStream(toReadFile)));

    // generateTOCInfo fills _fileBuffer as it reads, so it must finish before the file is
    // rewritten. The reader is closed before FileWriter truncates the same file.
    Vector contents = generateTOCInfo(reader);
    // we close reader since the file will be rewritten
    reader.close();

    PrintWriter writer =  new PrintWriter(new BufferedWriter(new FileWriter(_fileName)));

    // we write out the file
    if(_fileBuffer!=null) {
      for(int i=0;i<_fileBuffer.size();i++) {
        String buffer=(String)_fileBuffer.elementAt(i);
        writer.println(buffer);

        // if level one header (h1) has been found, we generate
        // table of contents and write it out
        if(buffer.indexOf("/h1") >=0) {
          writeTOC(contents, writer);
          // only after the first one: writeTOC writes nothing for null
          contents = null;
        }
      }
    }

    writer.close();
    // PrintWriter keeps write errors, such as a full disk, to itself until asked
    if(writer.checkError())
      throw new IOException("Could not write " + _fileName);
  }

  private void writeTOC(Vector contents, PrintWriter writer) {
    if(contents == null)
      return;

    writer.println("<h2 id=\"sec-contents\">Table of contents</h2>");
    writer.println("<div class=\"toc\">");
    writer.println("<ul>");

    for(int i=0;i<contents.size();i++){
      TocUnit itemHL = (TocUnit)contents.elementAt(i);
      String id = itemHL.href;
      id.replaceAll(":", "_");
      writer.println("<li><a href=\"#"+id+"\">"+itemHL.name+"</a>");

      if(itemHL.subItems!= null) {
        writer.println("<ul>");
        for(int j=0;j<itemHL.subItems.size();j++){
          TocUnit item= (TocUnit)itemHL.subItems.elementAt(j);
          String subItemID = item.href;
          subItemID.replaceAll(":", "_");
          writer.println("<li><a href="+"\"#"+subItemID+"\">"+item.name+"</a></li>");
        }
        writer.println("</ul>");
      }

      writer.println("</li>");
    }

    writer.println("</ul>");
    writer.println("<hr class=\"hack\"/></div>");

  }


  private Vector generateTOCInfo(BufferedReader reader) throws IOException {
    //this will contain the toc entries of the h2 headers
    Vector contents = new Vector();
    // sub items of the last h2 header that had an id
    Vector HL1ItemList = null;

    TocUnit TOCHL1Info=null;
    TocUnit TOCHL2Info= null;

    String referenceRead = reader.readLine();

    // every line read is kept so that the file can be written out again
    while(referenceRead !=null)     {

      _fileBuffer.addElement(referenceRead);

      String trimmedReferenceLine = referenceRead.trim();


        // Only an h2 with an id starts a new group. An h3 attaches to the last h2 that had an id,
        // or goes to the top level if there is none yet.
        if(trimmedReferenceLine.startsWith("<h2")) {

          TOCHL1Info = new TocUnit();
          TOCHL1Info.subItems = new Vector();

          String id = getIdValue(trimmedReferenceLine);
          // only if we have found an id useful to the TOC go inside
          if(id !=null) {
            TOCHL1Info.href = id;
            String nameBuffer = trimmedReferenceLine;

            // we make sure we get the content of the header tag
            // in some instances they are on several lines
            nameBuffer = collectHeaderTag(nameBuffer, "h2", reader);

            //we have to read the end index until the /h2
            TOCHL1Info.name = resolveTitle(nameBuffer);

            contents.addElement(TOCHL1Info);
            HL1ItemList = TOCHL1Info.subItems;
          }
        }
        // case h3
        else if(trimmedReferenceLine.startsWith("<h3")) {

          TOCHL2Info = new TocUnit();
          String id = getIdValue(trimmedReferenceLine);

          // only if we have found an id useful to the TOC go inside
          if(id !=null) {
            TOCHL2Info.href = id;
            String nameBuffer = trimmedReferenceLine;

            // we make sure we get the content of the header tag
            // in some instances they are on several lines
            nameBuffer = collectHeaderTag(nameBuffer,"h3", reader);

            //we have to read the FileBuffer until the /h3
            TOCHL2Info.name = resolveTitle(nameBuffer);

            if(HL1ItemList !=null) {
              HL1ItemList.addElement(TOCHL2Info);
            }
            else {
              contents.addElement(TOCHL2Info);
            }
          }
        }

      referenceRead = reader.readLine();
    }

    return contents;

  }

  /**
   * Removes all tag from a a line
   * @param line line that is going to be stripped
   */
  private String resolveTitle(String line) {
    // Tags are dropped by depth count. For example, "<h2 id=\"a\">Intro <em>x</em></h2>" gives
    // "Intro x".
    int nbOpeningBrackets = 0;
    String cleanTitle = "";

    for(int i=0;i<line.length();i++) {
      char currentChar = line.charAt(i);

      if(currentChar == '<') {
        nbOpeningBrackets++;
      }
      else if(currentChar == '>') {
        nbOpeningBrackets--;
      }
      else if(nbOpeningBrackets == 0) {
        cleanTitle += currentChar;
      }
    }
    return cleanTitle;
  }

  /**
   * Appends the following lines to 'line' until the tag name appears
   * again after the opening tag, and returns the trimmed result
   */
  private String collectHeaderTag(String line, String tagName, BufferedReader reader) throws IOException {
    String outputHeaderTag ="";

    outputHeaderTag += line;
    // The search starts at index 3 to skip the opening "<h2" or "<h3". Lines read here also go to
    // _fileBuffer so the rewritten file keeps them, but they are not checked for headers.
    while(outputHeaderTag.indexOf(tagName,3) < 0) {
      String newBuffer = reader.readLine();
      // this should never be null
      if(newBuffer ==null) {
        break;
        }
      _fileBuffer.addElement(newBuffer);
      outputHeaderTag+= newBuffer;
    }

    outputHeaderTag = outputHeaderTag.trim();
    return outputHeaderTag;
  }

    private String getIdValue(String line) {
      // The value follows "id=", in double quotes, in single quotes or unquoted up to a space or
      // '>'. For example, id="sec-a", id='sec-a' and id=sec-a all give sec-a.
      int index = line.indexOf("id=");
      if(index < 0) {
        index = line.indexOf("id =");
        if(index < 0)
          return null;
      }

      String value = line.substring(line.indexOf("=",index)+1).trim();

      //then we read the id name
      if(value.startsWith("\"") || value.startsWith("'"))
        return value.substring(1,value.indexOf(value.charAt(0),1));
      String headingID = value.split("[\\s>]")[0];

      return headingID;
    }

  private class TocUnit {
    String href = null;
    String name = null;

    Vector subItems = null;
  }

}
