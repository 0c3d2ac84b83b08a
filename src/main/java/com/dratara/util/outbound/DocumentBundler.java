package com.dratara.util.outbound;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Access a document bundle for use with OutboundClient.
 * See the OutboundRequestServlet sample for tips on usage.
 */
public class DocumentBundler {
  private Map documents; // Base64Doc container
  private int docCount;
  
  public DocumentBundler() {
    documents = new TreeMap();
    docCount = 0;
  }
 
  /**
   * Add a path string to a document that is readable by the local operating
   * system.
   * 
   * A Base64Doc value object will be used to store the property values of the
   * document.  The resulting b64Document String will be defined by a
   * Base64 encoding of the file's byte array. The file's extension will be 
   * set as the fileType.
   * 
   * @param documentPath path to a locally readable document
   */
  public void add(String documentPath) throws IOException {
    try {
      Base64Doc b64Doc = new Base64Doc(documentPath);
      docCount++;   
      documents.put(Integer.valueOf(docCount), b64Doc);
    }
    catch (IOException ioe) {
      throw new IOException();
    }
  }

  /**
   * Add a raw text or Base64 encoded text document to the request.
   * 
   * The contentString argument can either be a literal string (such as a fax
   * cover page) or a String representation of a Base64 encoded document.
   * A literal string is Base64 encoded; an already encoded string is
   * set as the Base64Doc object's b64Document property as is.
   * 
   * @param contentString literal or Base64 encoded string
   * @param fileType the document's extension, with or without a leading
   *                 . character (i.e. doc, .htm, etc.)
   */ 
  public void add(String contentString, String fileType) throws IOException {
    if ((contentString.trim().length() > 0) &&
        (fileType.trim().length() > 0)){
      Base64Doc b64Doc = new Base64Doc(contentString, fileType);
      docCount++;
      documents.put(Integer.valueOf(docCount), b64Doc);
    }
    else {
      throw new IOException(
          "contentString and fileType arguments are required");
    }
  }
  
  /**
   * Add an in memory byte array of a document to the request.
   * 
   * @param bytes a byte representation of a document.
   * @param fileType a document's extension, with or without a leading
   *                 . character (i.e. doc, .htm, etc.)
   */ 
  public void add(byte[] bytes, String fileType) throws IOException {
    if (bytes.length > 0) {
      if (fileType.trim().length() > 0) {
        Base64Doc b64Doc = new Base64Doc(bytes, fileType);
        docCount++;
        documents.put(Integer.valueOf(docCount), b64Doc);
      }
      else {
        throw new IOException("fileType argument is required");
      }
    }
    else {
      throw new IOException("bytes array argument is required");
    }
  }
  
  public int size() {
    return documents.size();
  }
  
  public Map get() {
    return documents;
  }  
}
