/*
 * Parses a posted inbound-fax XML file, validates it against an XSD schema and exposes its values.
 * The constructor does all parsing and validation up front and throws on an unreadable or invalid
 * file, so an existing instance always holds a validated document. Top-level values are looked up
 * on demand from the kept root element through value(). User fields and barcodes are copied once
 * into a map and a list. The two save methods decode Base64 content into files, one for the whole
 * fax and one per page.
 */
package com.dratara.util.inbound;

import com.Ostermiller.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an inbound fax XML file, valid against its schema, and saves the
 * fax it holds. See the InboundPostServlet sample for tips on usage.
 */
public class InboundClient {
  private Element root;
  /**
   * Keyed by FieldName text; a later UserField with the same name replaces the earlier value, and
   * the HashMap iterates in no defined order.
   */
  private Map userFields = new HashMap(); // FieldName/FieldValue pairs
  /**
   * Barcodes in document order, as getElementsByTagName returns them.
   */
  private Collection barcodes = new ArrayList(); // Barcode container

  public InboundClient(File xmlFile, String xsdPath) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // the XML comes from a post, so external entities are not resolved
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setXIncludeAware(false);
    dbf.setExpandEntityReferences(false);
    Document dom = dbf.newDocumentBuilder().parse(xmlFile);
    SchemaFactory sf =
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    // Validation runs on the parsed DOM before any value is read, so a schema error throws here
    // and no fields or barcodes are collected. The schema file is loaded again on every
    // construction.
    sf.newSchema(new File(xsdPath)).newValidator().validate(new DOMSource(dom));
    root = dom.getDocumentElement();

    NodeList fields = root.getElementsByTagName("UserField");
    for (int i = 0; i < fields.getLength(); i++) {
      Element field = (Element)fields.item(i);
      userFields.put(value(field, "FieldName"), value(field, "FieldValue"));
    }

    NodeList codes = root.getElementsByTagName("Barcode");
    for (int i = 0; i < codes.getLength(); i++) {
      barcodes.add(new Barcode((Element)codes.item(i)));
    }
  }

  public String getUserName() {
    // Searches the whole document, so if a UserName element also appeared deeper, the first in
    // document order would be returned; the same holds for every root getter below.
    return value(root, "UserName");
  }

  public String getPassword() {
    return value(root, "Password");
  }

  public String getRequestDateAsString() {
    return value(root, "RequestDate");
  }

  public String getRequestType() {
    return value(root, "RequestType");
  }

  public String getAccountID() {
    return value(root, "AccountID");
  }

  public String getDateReceivedAsString() {
    return value(root, "DateReceived");
  }

  public String getFaxName() {
    return value(root, "FaxName");
  }

  public String getFileType() {
    return value(root, "FileType");
  }

  public String getPageCount() {
    return value(root, "PageCount");
  }

  public String getCSID() {
    return value(root, "CSID");
  }

  public String getANI() {
    return value(root, "ANI");
  }

  public String getStatus() {
    return value(root, "Status");
  }

  public String getMCFID() {
    return value(root, "MCFID");
  }

  public boolean hasUserFields() {
    return userFields.size() > 0;
  }

  public Map getUserFields() {
    // Returns the map itself, so changes a caller makes to it show through this object.
    return userFields;
  }

  public boolean hasBarcodes() {
    return barcodes.size() > 0;
  }

  public Collection getBarcodes() {
    return barcodes;
  }

  public boolean isPageSplitting() {
    // Only checks that a PageContentControl element exists somewhere, not that it holds any pages.
    return root.getElementsByTagName("PageContentControl").getLength() > 0;
  }

  /**
   * Saves the whole fax as dir + fax name + "." + file type.
   */
  public void getDocumentAsFile(String dir) throws IOException {
    // dir is prefixed as is, so it must end with a path separator; e.g. dir "out/", fax name
    // "Fax1" and type "pdf" give "out/Fax1.pdf". An existing file of that name is overwritten.
    write(dir + getFaxName() + "." + getFileType(),
        value(root, "FileContents"));
  }

  /**
   * Saves each page as dir + fax name + "_" + page number + "." + file type.
   */
  public void getPagesAsFiles(String dir) throws IOException {
    NodeList pages = root.getElementsByTagName("Page");
    for (int i = 0; i < pages.getLength(); i++) {
      Element page = (Element)pages.item(i);
      // The page number text is used as found, so two pages with the same number write the same
      // file and the last one remains.
      write(dir + getFaxName() + "_" + value(page, "PageNumber") + "." +
          getFileType(), value(page, "PageContents"));
    }
  }

  private void write(String path, String b64Document) throws IOException {
    FileOutputStream fos = new FileOutputStream(path);
    // Decodes the whole Base64 text in memory and writes the bytes in one call.
    fos.write(Base64.decodeToBytes(b64Document));
    fos.close();
  }

  /**
   * Package-private so Barcode can share it. Returns the text of the first descendant with that
   * tag, including the text of nested children, or "" when none exists, so callers never get null.
   */
  static String value(Element parent, String tagName) {
    Node node = parent.getElementsByTagName(tagName).item(0);
    return (node == null) ? "" : node.getTextContent();
  }
}
