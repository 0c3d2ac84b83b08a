/*
 * Parses a disposition XML string and copies each attribute of its root element into a matching
 * string field exposed through getters. The constructor rejects null or blank input and then
 * parses at once, so an instance exists only if parsing succeeded. Attributes absent from the XML
 * leave their fields null. An attribute name outside the eleven recognised ones makes construction
 * fail, so new attributes in the incoming XML need a matching branch here.
 */
package com.dratara.util.outbound;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stores the attribute values of a disposition XML document.
 */
public class DispositionCatcher {
  private String dispositionXML;

  private String userName;
  private String password;
  private String tranID;
  private String docID;  
  private String faxNumber;
  private String completionDate;
  private String faxStatus;
  private String recipientCSID;
  private String duration;
  private String pagesSent;
  private String numberOfRetries;
  
  public DispositionCatcher(String dispositionXML) throws Exception {
    // Whitespace-only input counts as empty, so "  " is rejected with the same exception as null.
    if ((dispositionXML != null) && (dispositionXML.trim().length() > 0)) {
      this.dispositionXML = dispositionXML;
      processDisposition();
    }
    else {
      throw new Exception("No disposition XML found to process");
    }
  }
  
  public String getUserName() {
    return this.userName;
  }
  
  public String getPassword() {
    return this.password;
  }

  public String getTransmissionID() {
    return this.tranID;
  }

  public String getDOCID() {
    return this.docID;
  }

  public String getFaxNumber() {
    return this.faxNumber;
  }

  public String getCompletionDate() {
    return this.completionDate;
  }

  public String getFaxStatus() {
    return this.faxStatus;
  }

  public String getRecipientCSID() {
    return this.recipientCSID;
  }

  public String getDuration() {
    return this.duration;
  }

  public String getPagesSent() {
    return this.pagesSent;
  }

  public String getNumberOfRetries() {
    return this.numberOfRetries;
  }
  
  private void processDisposition() throws Exception {
    Document dom = stringToDOM(this.dispositionXML);
    // The disposition element is expected to be the document's first child node, since only that
    // node's attributes are read.
    Node root = dom.getFirstChild();
    NamedNodeMap attrs = root.getAttributes();
    Attr attr = null;
    
    // Names match exactly and case-sensitively; attribute order in the XML does not matter, and
    // the first unknown name ends the loop with an exception.
    for (int i = 0; i < attrs.getLength(); i++) {
      attr = (Attr)attrs.item(i);
      
      if (attr.getName().equals("UserName")) {
        this.userName = attr.getValue();
      }
      else if (attr.getName().equals("Password")) {
        this.password = attr.getValue();
      }
      else if (attr.getName().equals("TransmissionID")) {
        this.tranID = attr.getValue();
      }
      else if (attr.getName().equals("DOCID")) {
        this.docID = attr.getValue();
      }
      else if (attr.getName().equals("FaxNumber")) {
        this.faxNumber = attr.getValue();
      }
      else if (attr.getName().equals("CompletionDate")) {
        this.completionDate = attr.getValue();
      }
      else if (attr.getName().equals("FaxStatus")) {
        this.faxStatus = attr.getValue();
      }
      else if (attr.getName().equals("RecipientCSID")) {
        this.recipientCSID = attr.getValue();
      }
      else if (attr.getName().equals("Duration")) {
        this.duration = attr.getValue();
      }
      else if (attr.getName().equals("PagesSent")) {
        this.pagesSent = attr.getValue();
      }
      else if (attr.getName().equals("NumberOfRetries")) {
        this.numberOfRetries = attr.getValue();
      }
      else {
        throw new Exception("Unexpected attribute encountered: " +
            attr.getName());
      }
    }
  }
  
  /**
   * Static and package-private, so other classes in this package can call it without an instance.
   */
  static Document stringToDOM(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // the XML comes from a request, so external entities are not resolved
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setXIncludeAware(false);
    // Entity references stay as reference nodes in the DOM rather than being replaced by their
    // text.
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.newDocumentBuilder();
    return db.parse(new ByteArrayInputStream(xml.getBytes()));
  }
}
