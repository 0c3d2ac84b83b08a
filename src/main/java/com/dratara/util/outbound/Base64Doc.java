/*
 * Holds one document as a Base64 string together with its file extension, built from a file path,
 * a string or a byte array. Extensions are stored without a leading dot, so .txt and txt both
 * become txt.
 */
package com.dratara.util.outbound;

import com.Ostermiller.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Used by DocumentBundler to hold property values for documents
 * contained therein.
 */
public class Base64Doc {
  private String b64Document = "";
  private String extension = "";
  
  protected Base64Doc(String documentPath)
      throws FileNotFoundException, IOException {
    try {
      File file = new File(documentPath);
      DataInputStream dis = new DataInputStream(new FileInputStream(file));
      byte[] bytes;
      try {
        // The buffer is sized by available(), and readFully then fills exactly that many bytes.
        bytes = new byte[dis.available()];
        dis.readFully(bytes);
      }
      finally {
        dis.close();
      }
      b64Document = new String(Base64.encode(bytes));
      // The extension is everything after the last dot, so C:\docs\your.doc gives doc; with no
      // dot, lastIndexOf returns -1 and the whole path is kept.
      extension = documentPath.substring(documentPath.lastIndexOf(".") + 1, 
          documentPath.length());
    }
    catch (FileNotFoundException fnfe) {
      fnfe.printStackTrace();
      // The new exception carries no message; the original detail survives only in the printed
      // trace.
      throw new FileNotFoundException();
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      throw new IOException();
    }
  }
 
  protected Base64Doc(String contentString, String fileType) {
    // A string the library already accepts as Base64 is stored unchanged; anything else, such as
    // plain cover-page text, is encoded first.
    if (!Base64.isBase64(contentString)) {
      b64Document = Base64.encode(contentString);
    }
    else {
      b64Document = contentString;
    }
    
    if (fileType.startsWith(".")) {
      extension = fileType.substring(1, fileType.length());
    }
    else {
      extension = fileType;
    }
  }
  
  protected Base64Doc(byte[] bytes, String fileType) {
    b64Document = new String(Base64.encode(bytes));
    
    if (fileType.startsWith(".")) {
      extension = fileType.substring(1, fileType.length());
    }
    else {
      extension = fileType;
    }
  }
  
  protected String getB64Document() {
    return b64Document;
  }
  
  protected String getExtension() {
    return extension;
  }
}
