/*
 * Collects the settings of one outbound fax through setters, builds an OutboundRequest XML string
 * from them, posts it to the URL in system property outbound.url and stores the answer. Setters
 * only fill fields: nothing is sent or checked until postRequest. Before then, the response
 * getters return null, except getTransmissionID, which returns the ID that was set. In XML mode
 * postRequest replaces the transmission ID with the returned one and fills the status fields. In
 * HTML mode it stores only the raw page and leaves the status fields as they were.
 */
package com.dratara.util.outbound;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Builds an outbound fax request, posts it to the fax service at the URL
 * in system property outbound.url and holds the values of its response.
 * See the OutboundRequestServlet sample for tips on usage.
 */
public class OutboundClient {
  /**
   * String fields start as "" rather than null because element() calls replace on each value;
   * setting one to null makes postRequest throw a NullPointerException.
   */
  private boolean xmlResponse = true;
  private String accountID = "";
  private String userName = "";
  private String password = "";
  private String tranID = "";
  /**
   * Each flag picks one of two words in the request; e.g. fineResolution true gives
   * <Resolution>FINE</Resolution> and false gives STANDARD.
   */
  private boolean noDuplicates;
  private boolean fineResolution;
  private boolean highPriority;
  private boolean selfBusy;
  private String faxHeader = "";
  private String dispositionMethod = "";
  private String dispositionLevel = "";
  private String dispositionURL = "";
  /**
   * Both bundlers start empty, giving empty DispositionEmails and Files elements unless the
   * setters replace them.
   */
  private EmailBundler dispositionEmails = new EmailBundler();
  private String recipientName = "";
  private String recipientCompany = "";
  private String recipientFax = "";
  private DocumentBundler documents = new DocumentBundler();

  /**
   * Filled only by postRequest.
   */
  private String docID;
  private String statusCode;
  private String statusDescription;
  private String errorLevel;
  private String errorMessage;
  private String htmlResponse;

  public void setXMLResponse(boolean xmlResponse) {
    this.xmlResponse = xmlResponse;
  }

  public boolean isXMLResponse() {
    return this.xmlResponse;
  }

  public void setAccountID(String accountID) {
    this.accountID = accountID;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setTransmissionID(String tranID) {
    this.tranID = tranID;
  }

  public void setNoDuplicates(boolean noDuplicates) {
    this.noDuplicates = noDuplicates;
  }

  public void setFineResolution(boolean fineResolution) {
    this.fineResolution = fineResolution;
  }

  public void setHighPriority(boolean highPriority) {
    this.highPriority = highPriority;
  }

  public void setSelfBusy(boolean selfBusy) {
    this.selfBusy = selfBusy;
  }

  public void setFaxHeader(String faxHeader) {
    this.faxHeader = faxHeader;
  }

  public void setDispositionMethod(String dispositionMethod) {
    this.dispositionMethod = dispositionMethod;
  }

  public void setDispositionLevel(String dispositionLevel) {
    this.dispositionLevel = dispositionLevel;
  }

  public void setDispositionURL(String dispositionURL) {
    this.dispositionURL = dispositionURL;
  }

  public void setDispositionEmails(EmailBundler dispositionEmails) {
    this.dispositionEmails = dispositionEmails;
  }

  public void setRecipientName(String recipientName) {
    this.recipientName = recipientName;
  }

  public void setRecipientCompany(String recipientCompany) {
    this.recipientCompany = recipientCompany;
  }

  public void setRecipientFax(String recipientFax) {
    this.recipientFax = recipientFax;
  }

  public void setDocuments(DocumentBundler documents) {
    this.documents = documents;
  }

  /**
   * Posts the request form-encoded (id, xml, respond) and reads the answer:
   * the values of an XML response, or the body of an HTML one.
   */
  public void postRequest() throws Exception {
    // The account ID goes only into the form field id, never into the XML. Both values are
    // URL-encoded as UTF-8, so e.g. a space in the XML becomes '+'.
    String form = "id=" + URLEncoder.encode(accountID, "UTF-8") +
        "&xml=" + URLEncoder.encode(buildRequestXML(), "UTF-8") +
        "&respond=" + (xmlResponse ? "XML" : "HTML");
    // If outbound.url is unset, System.getProperty gives null and building the URL fails with an
    // exception before anything is sent.
    HttpURLConnection connection = (HttpURLConnection)
        new URL(System.getProperty("outbound.url")).openConnection();
    connection.setRequestMethod("POST");
    connection.setRequestProperty("Content-Type",
        "application/x-www-form-urlencoded");
    // Needed before getOutputStream; without it the connection will not write a request body.
    connection.setDoOutput(true);
    OutputStream os = connection.getOutputStream();
    os.write(form.getBytes("UTF-8"));
    os.close();
    // getInputStream throws IOException on an HTTP error status of 400 or above, which leaves all
    // response fields unchanged.
    InputStream is = connection.getInputStream();
    String answer = new String(is.readAllBytes(), "UTF-8");
    is.close();

    if (xmlResponse) {
      Document dom = DispositionCatcher.stringToDOM(answer);
      // The ID in the answer replaces the one set before posting; if the answer lacks it, the ID
      // becomes "".
      tranID = value(dom, "TransmissionID");
      docID = value(dom, "DOCID");
      statusCode = value(dom, "StatusCode");
      statusDescription = value(dom, "StatusDescription");
      errorLevel = value(dom, "ErrorLevel");
      errorMessage = value(dom, "ErrorMessage");
    }
    else {
      htmlResponse = answer;
    }
  }

  public boolean isGoodResponse() {
    // Only the exact code "1" counts as success. A refusal code such as "2", an empty code from an
    // answer without StatusCode, and the null before any XML post all give false.
    return "1".equals(statusCode);
  }

  public String getTransmissionID() {
    return this.tranID;
  }

  public String getDOCID() {
    return this.docID;
  }

  public String getStatusCode() {
    return this.statusCode;
  }

  public String getStatusDescription() {
    return this.statusDescription;
  }

  public String getErrorLevel() {
    return this.errorLevel;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  public String getHTMLResponse() {
    return this.htmlResponse;
  }

  private String buildRequestXML() {
    // Each map entry becomes one DispositionEmail: the key goes into DispositionRecipient and the
    // value into DispositionAddress, in the map's iteration order.
    String emails = "";
    Iterator iterator = dispositionEmails.get().entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry email = (Map.Entry)iterator.next();
      emails += "<DispositionEmail>" +
          element("DispositionRecipient", (String)email.getKey()) +
          element("DispositionAddress", (String)email.getValue()) +
          "</DispositionEmail>";
    }

    String files = "";
    // Only the values of the documents map are sent, in its iteration order; the keys are not part
    // of the request.
    iterator = documents.get().values().iterator();

    while (iterator.hasNext()) {
      Base64Doc doc = (Base64Doc)iterator.next();
      files += "<File>" + element("FileContents", doc.getB64Document()) +
          element("FileType", doc.getExtension()) + "</File>";
    }

    // Element order is fixed by this string. DispositionEmails and Files appear even when they are
    // empty.
    return "<OutboundRequest><AccessControl>" +
        element("UserName", userName) + element("Password", password) +
        "</AccessControl><Transmission><TransmissionControl>" +
        element("TransmissionID", tranID) +
        element("Resolution", fineResolution ? "FINE" : "STANDARD") +
        element("Priority", highPriority ? "HIGH" : "NORMAL") +
        element("SelfBusy", selfBusy ? "ENABLE" : "DISABLE") +
        element("FaxHeader", faxHeader) +
        element("NoDuplicates", noDuplicates ? "ENABLE" : "DISABLE") +
        "</TransmissionControl><DispositionControl>" +
        element("DispositionURL", dispositionURL) +
        element("DispositionLevel", dispositionLevel) +
        element("DispositionMethod", dispositionMethod) +
        "<DispositionEmails>" + emails + "</DispositionEmails>" +
        "</DispositionControl><Recipients><Recipient>" +
        element("RecipientName", recipientName) +
        element("RecipientCompany", recipientCompany) +
        element("RecipientFax", recipientFax) +
        "</Recipient></Recipients><Files>" + files +
        "</Files></Transmission></OutboundRequest>";
  }

  private String element(String name, String value) {
    // Escapes & before <, so the & of a new &lt; is not escaped again; e.g. "T<&>1" becomes
    // "T&lt;&amp;>1".
    return "<" + name + ">" + value.replace("&", "&amp;")
        .replace("<", "&lt;") + "</" + name + ">";
  }

  /**
   * Returns "" for a missing tag, so after an XML post the status fields hold strings, not null.
   */
  private String value(Document dom, String tagName) {
    Node node = dom.getElementsByTagName(tagName).item(0);
    return (node == null) ? "" : node.getTextContent();
  }
}
