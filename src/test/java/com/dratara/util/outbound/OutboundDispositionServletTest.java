package com.dratara.util.outbound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratara.util.ServletCall;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class OutboundDispositionServletTest {
  @Test
  public void disposition_isPrintedWithPasswordMasked() throws Exception {
    // System.out is swapped for a buffer to capture what the servlet prints; the finally restores
    // it even if the call throws.
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    String page;
    try {
      page = ServletCall.call(new OutboundDispositionServlet(), "POST",
          "<OutboundDisposition UserName=\"demo\" Password=\"s3cret\" " +
          "TransmissionID=\"T-9\" DOCID=\"42\" FaxNumber=\"5551230000\" " +
          "CompletionDate=\"2026-12-17 10:00:00\" FaxStatus=\"0\" " +
          "RecipientCSID=\"CSID-1\" Duration=\"0.5\" PagesSent=\"4\" " +
          "NumberOfRetries=\"1\"/>");
    }
    finally {
      System.setOut(console);
    }
    assertTrue(page.contains("Post Successful"));
    String lines = printed.toString();
    // The values are checked as consecutive lines, so the print order of the attributes is part of
    // what this test fixes.
    assertTrue(lines.contains("Password: ********\nTransmissionID: T-9\nDOCID: 42\n"));
    assertTrue(lines.contains("PagesSent: 4\nNumberOfRetries: 1\n"));
    assertFalse(lines.contains("s3cret"));
  }

  @Test
  public void postWithoutXML_showsTheTrace() throws Exception {
    // With no xml parameter, the page must carry the exception trace rather than the success text.
    String page = ServletCall.call(new OutboundDispositionServlet(), "POST", null);
    assertTrue(page.contains("java.lang.Exception: No disposition XML found to process"));
    assertFalse(page.contains("Post Successful"));
  }

  @Test
  public void malformedXML_isShownAsText() throws Exception {
    String page = ServletCall.call(new OutboundDispositionServlet(), "POST",
        "<OutboundDisposition><b></OutboundDisposition>");
    // The parser message must appear HTML-escaped: the end tag shows as &lt;/b>, and a raw </b>
    // must not appear in the page.
    assertTrue(page, page.contains("end-tag \"&lt;/b>\""));
    assertFalse(page.contains("</b>"));
  }
}
