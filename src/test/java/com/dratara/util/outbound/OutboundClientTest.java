/*
 * Tests OutboundClient against a local fax service process, started once for the class from
 * stubs/FaxService.java. That service accepts only account 1234567890 with user name and password
 * demo, and prints each accepted request to a log file. Tests read that log, starting at the
 * "Accepted DOC ID" line of their own request, so they do not depend on each other's order.
 */
package com.dratara.util.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dratara.util.ServletCall;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Posts to the fax service stand-in of stubs/, which it starts itself. */
public class OutboundClientTest {
  private static Process faxService;
  private static File console;

  @BeforeClass
  public static void startFaxService() throws Exception {
    // Port 0 asks the system for a free port, which is closed again and passed to the service.
    ServerSocket socket = new ServerSocket(0);
    String port = String.valueOf(socket.getLocalPort());
    socket.close();
    console = File.createTempFile("faxservice", ".log");
    console.deleteOnExit();
    // Runs the source file directly with the current JVM's java launcher; output and errors both
    // go to the log file.
    faxService = new ProcessBuilder(System.getProperty("java.home") +
        "/bin/java", "stubs/FaxService.java", port)
        .redirectErrorStream(true).redirectOutput(console).start();
    System.setProperty("outbound.url", "http://localhost:" + port + "/");
    System.setProperty("outbound.documentPath", "samples/");

    // Waits for the service's listening line. If the process dies first, the assertion fails with
    // the log as its message instead of looping forever.
    while (!printed().contains("listening")) {
      assertTrue(printed(), faxService.isAlive());
      Thread.sleep(100);
    }
  }

  @AfterClass
  public static void stopFaxService() {
    faxService.destroy();
  }

  private static String printed() throws IOException {
    return new String(Files.readAllBytes(console.toPath()), "UTF-8");
  }

  private OutboundClient filledClient() throws IOException {
    OutboundClient oc = new OutboundClient();
    oc.setAccountID("1234567890");
    oc.setUserName("demo");
    oc.setPassword("demo");
    // An ID with <, & and > checks that escaping in the request and in the answer gives back the
    // same text.
    oc.setTransmissionID("T<&>1");
    oc.setRecipientFax("555-123-0000");
    EmailBundler emails = new EmailBundler();
    emails.add("ops@example.com", "Ops");
    oc.setDispositionEmails(emails);
    DocumentBundler docs = new DocumentBundler();
    docs.add("samples/your.doc");
    // Extensions are given with and without a leading dot; the log expects them without one, as
    // htm, txt and xls.
    docs.add("<p>Cover</p>", "htm");
    docs.add("Cover text", ".txt");
    docs.add(new byte[] {1, 2, 3}, ".xls");
    oc.setDocuments(docs);
    return oc;
  }

  @Test
  public void sampleServlet_showsRefusalOfBlankLogin() throws Exception {
    // The expected texts are those the service answers for a wrong account ID, user name or
    // password.
    String page = ServletCall.call(new OutboundRequestServlet(), "GET", null);
    assertTrue(page, page.contains("received your request but encountered an error"));
    assertTrue(page.contains("Status Code: 2"));
    assertTrue(page.contains("Error Level: User"));
    assertTrue(page.contains("Error Message: Invalid account ID, user name or password"));
  }

  @Test
  public void filledRequest_isAcceptedWithAllDocumentsAndEmail() throws Exception {
    OutboundClient oc = filledClient();
    oc.postRequest();
    assertTrue(oc.getErrorMessage(), oc.isGoodResponse());
    assertEquals("T<&>1", oc.getTransmissionID());
    assertFalse(oc.getDOCID().isEmpty());

    // Cuts the log at this request's own DOC ID line, so lines from earlier accepted requests
    // cannot match.
    String accepted = printed().substring(printed().indexOf(
        "Accepted DOC ID " + oc.getDOCID() + ":"));
    // Byte counts are decoded lengths: 12 for the HTML string, 10 for the text and 3 for the byte
    // array.
    assertTrue(accepted.contains("recipient fax 555-123-0000\n" +
        "  disposition e-mail ops@example.com\n" +
        "  file 1: doc, " + new File("samples/your.doc").length() + " bytes\n" +
        "  file 2: htm, 12 bytes\n  file 3: txt, 10 bytes\n  file 4: xls, 3 bytes"));
  }

  @Test
  public void tenOrMoreDocuments_areSentInTheOrderAdded() throws Exception {
    OutboundClient oc = filledClient();
    DocumentBundler docs = new DocumentBundler();
    // Document i holds i zero bytes, so each size identifies its file; files 10 and 11 check the
    // order beyond nine.
    for (int i = 1; i <= 11; i++) {
      docs.add(new byte[i], "xls");
    }
    oc.setDocuments(docs);
    oc.postRequest();
    String accepted = printed().substring(printed().indexOf(
        "Accepted DOC ID " + oc.getDOCID() + ":"));
    for (int i = 1; i <= 11; i++) {
      assertTrue(accepted, accepted.contains("file " + i + ": xls, " + i + " bytes\n"));
    }
  }

  @Test
  public void htmlResponse_isTheServiceAnswerAsItIs() throws Exception {
    OutboundClient oc = filledClient();
    oc.setXMLResponse(false);
    oc.postRequest();
    assertTrue(oc.getHTMLResponse().startsWith("<html>"));
    assertTrue(oc.getHTMLResponse().contains("StatusCode: 1<br>"));
  }

  @Test
  public void documentBundler_refusesEmptyOrMissingDocuments() {
    DocumentBundler docs = new DocumentBundler();
    try {
      // Each invalid add must throw IOException, and none may be kept, so the bundler stays empty.
      docs.add(" ", "txt");
      fail();
    }
    catch (IOException expected) {
    }
    try {
      docs.add(new byte[0], "xls");
      fail();
    }
    catch (IOException expected) {
    }
    try {
      docs.add(new byte[] {1}, " ");
      fail();
    }
    catch (IOException expected) {
    }
    try {
      docs.add("samples/missing.doc");
      fail();
    }
    catch (IOException expected) {
    }
    assertEquals(0, docs.size());
  }
}
