/*
 * Handles a GET by configuring an OutboundClient with account settings, disposition options,
 * recipient details and four sample documents, posting it, and writing the outcome as HTML.
 * buildRequest must run before the response style is chosen, because it sets the XML-response flag
 * that doGet then tests; set to true, as here, it selects the XML branch. That branch builds its
 * own page from the client's status getters, while the other branch echoes the client's HTML
 * response unchanged. Document paths are read from the outbound.documentPath system property and
 * must end in a separator.
 */
package com.dratara.util.outbound;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sample servlet that builds an OutboundClient request, posts it to
 * eFax Developer and prints the result.
 */
public class OutboundRequestServlet extends HttpServlet {
  private static final String CONTENT_TYPE = "text/html";

  public void init(ServletConfig config) throws ServletException {
    // Passing config to super.init keeps getServletConfig and the related methods working.
    super.init(config);
  }

  //Process the HTTP Get request
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    
    OutboundClient oc = new OutboundClient();
    // An IOException here, such as a missing your.doc, leaves doGet before any HTML is written,
    // and the container handles it.
    buildRequest(oc);
    
    if (oc.isXMLResponse()) {
      xmlPostExample(oc, out);
    }
    else {
      htmlPostExample(oc, out);
    }
  }

  /**
   * Populates the request with account settings, options, one disposition
   * email, recipient info and four sample documents stored in a
   * DocumentBundler instance.
   *
   * Throws an IOException if a document path is incorrect.
   */
  private void buildRequest(OutboundClient oc) throws IOException {
    // This flag picks the branch in doGet; false would send it to htmlPostExample instead.
    oc.setXMLResponse(true);
    
    // The account, credentials and transmission ID are all left as empty strings here.
    oc.setAccountID("");
    
    oc.setUserName("");
    oc.setPassword("");
    
    oc.setTransmissionID("");

    // post request option flags
    oc.setNoDuplicates(false);
    oc.setFineResolution(false);
    oc.setHighPriority(false);
    oc.setSelfBusy(true);

    oc.setFaxHeader("");

    oc.setDispositionMethod("EMAIL");
    
    oc.setDispositionLevel("BOTH");    
    
    oc.setDispositionURL("http://callback.example/postok.html");

    EmailBundler dispositionEmails = new EmailBundler();
    
    dispositionEmails.add("");
    
    oc.setDispositionEmails(dispositionEmails);

    // recipient info
    oc.setRecipientName("");
    oc.setRecipientCompany("");
    oc.setRecipientFax("");

    // documents: a file path, an HTML string, a text string and a byte array
    String documentPath = System.getProperty("outbound.documentPath",
        "C:\\your\\document\\path\\");
    // DocumentBundler keys documents by an incrementing count, so these four are numbered 1 to 4
    // in the order added.
    DocumentBundler docs = new DocumentBundler();
    // Only this document and the byte-array one read from disk, so either missing file stops the
    // build; the two string documents need no files.
    docs.add(documentPath + "your.doc");
    // The extension may be given with or without a dot; htm and .txt are both accepted.
    docs.add("<html><head></head><title>This is a test</title><body>Here is a test HTML string</body></html>", "htm");
    docs.add("This is a test string!", ".txt");
    docs.add(getBLOB(documentPath + "your.xls"), ".xls");        
    oc.setDocuments(docs);
  }

  /**
   * Reads the bytes of a given file.
   */
  private byte[] getBLOB(String documentPath) throws IOException {
    File file = new File(documentPath);
    DataInputStream dis = new DataInputStream(new FileInputStream(file));
    // The array is sized by available(), and readFully then fills all of it.
    byte[] bytes = new byte[dis.available()];
    dis.readFully(bytes);
    dis.close();
    return bytes;
  }

  private void xmlPostExample(OutboundClient oc, PrintWriter out) {
    out.println("<html>");
    out.println("<head><title>OutboundRequestServlet</title></head>");
    out.println("<body>");    
    
    try {
      // The status getters are read only after postRequest returns; if it throws, the catch prints
      // a generic failure line and none of them are called.
      oc.postRequest();

      if (oc.isGoodResponse()) {
        out.println("<p>eFax Developer&trade; successfully received your request</p>");
        out.println("<blockquote>");
        // Printed only for a non-null, non-empty ID; the empty ID set in buildRequest skips it if
        // the getter still returns that value.
        if ((oc.getTransmissionID() != null) && 
            (oc.getTransmissionID().length() > 0)) {
          out.println("Transmission ID: " + oc.getTransmissionID());
          out.println("<br>");
        }
        // The DOC identifier is shown only for a good response; the error branch shows the error
        // level and message instead.
        out.println("<br>DOC Identifier: " + oc.getDOCID());
        out.println("<br>Status Code: " + oc.getStatusCode());
        out.println("<br>Status Description is: " + oc.getStatusDescription());
        out.println("</blockquote>");
      }
      else {
        out.println("<p>eFax Developer&trade; received your request but encountered an error</p>");
        out.println("<blockquote>");
        if ((oc.getTransmissionID() != null) && 
            (oc.getTransmissionID().length() > 0)) {
          out.println("Transmission ID: " + oc.getTransmissionID());
          out.println("<br>");
        }
        out.println("<br>Status Code: " + oc.getStatusCode());
        out.println("<br>Status Description is: " + oc.getStatusDescription());
        out.println("<br>Error Level: " + oc.getErrorLevel());
        out.println("<br>Error Message: " + oc.getErrorMessage());
        out.println("</blockquote>");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      out.println("<p>Your post request failed due to an error.</p>");
    }
    out.println("</body></html>");    
  }
  
  private void htmlPostExample(OutboundClient oc, PrintWriter out) {
    try {
      oc.postRequest();
      // The client's HTML is written as the whole page, so no wrapper tags are added on success.
      out.println(oc.getHTMLResponse());
    }
    catch (Exception e) {
      e.printStackTrace();
      // The wrapper is written only on failure, since on success the echoed response is the page
      // itself.
      out.println("<html>");
      out.println("<head><title>OutboundRequestServlet</title></head>");
      out.println("<body>");
      out.println("<p>Your post request failed due to an error.</p>");
      out.println("</body></html>");
    }    
  }

  public void destroy() {
  }
}
