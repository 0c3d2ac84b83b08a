/*
 * Handles a GET by loading a sample inbound XML file, and a schema in the same directory, into an
 * InboundClient, then rendering the client's fields as an HTML page. The directory comes from the
 * inbound.testXMLPath system property, with a fixed Windows path as the fallback. Depending on
 * isPageSplitting, the client gets either getDocumentAsFile or getPagesAsFiles, each with that
 * same directory. Any exception while loading sets an error flag. That flag alone keeps the report
 * section from using a client that may still be null.
 */
package com.dratara.util.inbound;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sample servlet for receiving posted inbound faxes 
 * from eFax Developer
 */  
public class InboundPostServlet extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html";

  public void init() throws ServletException {
  }
  
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // Set only in the catch block; when true, ic may be null, so every getter call below is
    // skipped.
    boolean error = false;
        
    InboundClient ic = null;
    
    try {
      // reads a sample inbound XML file from a local path
      String testXMLPath = System.getProperty("inbound.testXMLPath",
          "C:\\your\\document\\path\\efax\\testXML\\");
      // The prefix and file name are joined without a separator: a property value of /data/fax/
      // gives /data/fax/Sample.xml, while /data/fax gives /data/faxSample.xml.
      File xmlFile = 
          new File(testXMLPath + "Sample.xml");
      
      String xsdPath = 
          testXMLPath + "Sample.xsd";
      
      ic = new InboundClient(xmlFile, xsdPath);
      
      // Whichever branch runs, it is given the sample directory itself as its only argument.
      if (!ic.isPageSplitting()) {
        ic.getDocumentAsFile(testXMLPath);
      }
      else {
        ic.getPagesAsFiles(testXMLPath);
      }
    }
    catch (Exception e) {
      // The trace goes only to standard error; the browser sees just the generic error paragraph
      // written further down.
      e.printStackTrace();
      error = true;
    }

    // The content type is set before getWriter is called, as the servlet API requires for it to
    // affect the writer.
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    out.println("<html>");
    out.println("<head><title>InboundPostServlet</title></head>");
    out.println("<body bgcolor=\"#ffffff\">");
    out.println("<p>The servlet has received a GET. This is the reply.</p>");
    
    if (!error) {
      out.println("<br>UserName:      " + ic.getUserName());
      // The password is never echoed; a fixed mask is printed in its place.
      out.println("<br>Password:      ********");
      out.println("<br>RequestDate:   " + ic.getRequestDateAsString());
      out.println("<br>RequestType:   " + ic.getRequestType());
      out.println("<br>AccountID:     " + ic.getAccountID());
      out.println("<br>DateReceived:  " + ic.getDateReceivedAsString());
      out.println("<br>FaxName:       " + ic.getFaxName());
      out.println("<br>FileType:      " + ic.getFileType());
      out.println("<br>PageCount:     " + ic.getPageCount());
      out.println("<br>CSID:          " + ic.getCSID());
      out.println("<br>ANI:           " + ic.getANI());
      out.println("<br>Status:        " + ic.getStatus());
      out.println("<br>MCFID:         " + ic.getMCFID());
      
      if (ic.hasUserFields()) {
        out.println("<p><b>UserField name/value pair(s) follow:<br></b>");
        // Copying into a TreeMap sorts the fields by name, so fields Zeta and Alpha print as Alpha
        // then Zeta; keys and values are cast to String, so any other type raises
        // ClassCastException.
        Map userFields = new TreeMap(ic.getUserFields());
        Iterator iterator = userFields.keySet().iterator();
        String fieldName = "";
        String fieldValue = "";
    
        while (iterator.hasNext()) {
          fieldName = (String)iterator.next();
          fieldValue = (String)userFields.get(fieldName);
          out.println("<br>" + fieldName + ": " + fieldValue);
        }
        
        out.println("</p>");
      }
    
      if (ic.hasBarcodes()) {
        out.println("<p><b>Barcode value(s) follow:</b><br>");
    
        // Barcodes print in the order the client's collection iterates, each followed by a dashed
        // separator line.
        Iterator iterator = ic.getBarcodes().iterator();
        Barcode b = null;
        
        while (iterator.hasNext()) {
          b = (Barcode)iterator.next();
          out.println("<br>Key:           " + b.getKey());
          out.println("<br>ReadSequence:  " + b.getReadSequence());
          out.println("<br>ReadDirection: " + b.getReadDirection());
          out.println("<br>Symbology:     " + b.getSymbology());
          out.println("<br>PageNumber:    " + b.getPageNumber());
          out.println("<br>XStartPointA:  " + b.getXStartPointA());
          out.println("<br>XStartPointB:  " + b.getXStartPointB());
          out.println("<br>YStartPointA:  " + b.getYStartPointA());
          out.println("<br>YStartPointB:  " + b.getYStartPointB());
          out.println("<br>XEndPointA:    " + b.getXEndPointA());
          out.println("<br>XEndPointB:    " + b.getXEndPointB());
          out.println("<br>YEndPointA:    " + b.getYEndPointA());
          out.println("<br>YEndPointB:    " + b.getYEndPointB());
          out.println("<br>--------------------------------------------");
        }
        
        out.println("</p>");        
      }
      
      // Reached only when loading succeeded; on failure the single error paragraph replaces the
      // whole report.
      out.println("<p>Post Successful</p>");
    } // !error
    else {
      out.println("<p>An error was encountered!</p>");      
    }
        
    out.println("</body></html>");
  }

  public void destroy() {
  }
}
