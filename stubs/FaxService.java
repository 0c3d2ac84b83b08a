/*
 * Stand-in for the fax service that OutboundClient posts to, which can't be
 * had here. It checks a posted request as the service would and answers in
 * XML or HTML as "respond" asks; it sends no fax, it prints what it accepts.
 *
 * Start: java stubs/FaxService.java [port]       (port 8089 by default)
 * The one account it accepts: id 1234567890, user name demo, password demo.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FaxService {
  private static int lastDOCID = 0;

  public static void main(String[] args) throws Exception {
    int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8089;
    HttpServer server =
        HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", FaxService::handle);
    server.start();
    System.out.println("Fax service stand-in listening on port " + port);
  }

  private static synchronized void handle(HttpExchange exchange)
      throws IOException {
    Map form = new HashMap();
    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }

    String[] names = {"TransmissionID", "DOCID", "StatusCode",
        "StatusDescription", "ErrorLevel", "ErrorMessage"};
    String[] values = check(form);
    String xml = "<OutboundResponse><Transmission><TransmissionControl>";
    String html = "<html><body><p>";
    for (int i = 0; i < names.length; i++) {
      String value = values[i].replace("&", "&amp;").replace("<", "&lt;");
      xml += ((i == 2) ? "</TransmissionControl><Response>" : "") +
          "<" + names[i] + ">" + value + "</" + names[i] + ">";
      html += names[i] + ": " + value + "<br>";
    }
    String answer = "HTML".equals(form.get("respond")) ?
        html + "</p></body></html>" :
        xml + "</Response></Transmission></OutboundResponse>";

    byte[] bytes = answer.getBytes("UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream os = exchange.getResponseBody();
    os.write(bytes);
    os.close();
  }

  private static String[] check(Map form) {
    String tranID = "";
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element request = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
          ((String)form.get("xml")).getBytes("UTF-8"))).getDocumentElement();
      tranID = text(request, "TransmissionID");

      if (!"1234567890".equals(form.get("id")) ||
          !"demo".equals(text(request, "UserName")) ||
          !"demo".equals(text(request, "Password"))) {
        return refuse(tranID, "User", "Invalid account ID, user name or password");
      }
      String fax = text(request, "RecipientFax");
      if (!fax.matches(".*[0-9].*")) {
        return refuse(tranID, "User", "The recipient fax number holds no digits");
      }
      NodeList files = request.getElementsByTagName("File");
      if (files.getLength() == 0) {
        return refuse(tranID, "User", "The request holds no file");
      }

      StringBuffer accepted = new StringBuffer("recipient fax " + fax);
      NodeList emails = request.getElementsByTagName("DispositionAddress");
      for (int i = 0; i < emails.getLength(); i++) {
        accepted.append("\n  disposition e-mail " + emails.item(i).getTextContent());
      }
      for (int i = 0; i < files.getLength(); i++) {
        Element file = (Element)files.item(i);
        try {
          byte[] contents = Base64.getDecoder().decode(
              text(file, "FileContents").replaceAll("\\s", ""));
          accepted.append("\n  file " + (i + 1) + ": " + text(file, "FileType") +
              ", " + contents.length + " bytes");
        }
        catch (IllegalArgumentException iae) {
          return refuse(tranID, "User", "File " + (i + 1) + " is not Base64");
        }
      }

      lastDOCID++;
      System.out.println("Accepted DOC ID " + lastDOCID + ": " + accepted);
      return new String[] {tranID, String.valueOf(lastDOCID), "1", "Success", "", ""};
    }
    catch (Exception e) {
      return refuse(tranID, "System", "The request could not be read: " + e);
    }
  }

  private static String[] refuse(String tranID, String level, String message) {
    System.out.println("Refused: " + message);
    return new String[] {tranID, "", "2", "Failure", level, message};
  }

  private static String text(Element parent, String tagName) {
    Node node = parent.getElementsByTagName(tagName).item(0);
    return (node == null) ? "" : node.getTextContent();
  }
}
