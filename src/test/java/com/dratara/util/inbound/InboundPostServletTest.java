/*
 * Tests the InboundPostServlet sample end to end. Each test writes a variant of
 * samples/testXML/Sample.xml into a temporary folder, runs the servlet through ServletCall, and
 * checks both the page and the files saved in that folder. copySamples points system property
 * inbound.testXMLPath at the folder, with a trailing slash, and copies the schema there beside the
 * XML.
 */
package com.dratara.util.inbound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratara.util.ServletCall;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the sample servlet on a copy of samples/testXML/ in a temporary folder. */
public class InboundPostServletTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private String sample;
  private byte[] fax;

  @Before
  public void copySamples() throws Exception {
    Files.copy(Paths.get("samples/testXML/Sample.xsd"),
        new File(folder.getRoot(), "Sample.xsd").toPath());
    sample = new String(Files.readAllBytes(
        Paths.get("samples/testXML/Sample.xml")), "UTF-8");
    // The expected fax bytes come from the text between the FileContents tags, 14 being the length
    // of "<FileContents>". The MIME decoder skips line breaks inside that text.
    fax = Base64.getMimeDecoder().decode(sample.substring(
        sample.indexOf("<FileContents>") + 14, sample.indexOf("</FileContents>")));
    // Set before every test; the property stays in the JVM after the test ends.
    System.setProperty("inbound.testXMLPath", folder.getRoot() + "/");
  }

  private String receive(String xml) throws Exception {
    Files.write(new File(folder.getRoot(), "Sample.xml").toPath(),
        xml.getBytes("UTF-8"));
    // The sample reaches the servlet only through the file just written; the xml parameter is
    // null.
    return ServletCall.call(new InboundPostServlet(), "GET", null);
  }

  private byte[] saved(String name) throws Exception {
    return Files.readAllBytes(new File(folder.getRoot(), name).toPath());
  }

  @Test
  public void sample_isListedAndSaved() throws Exception {
    // Swaps in a distinctive password so the test can check that it is masked and never shown.
    // Runs of spaces are collapsed so padding in the page does not break the matches.
    String page = receive(sample.replace("<Password>demo<", "<Password>s3cret<"))
        .replaceAll(" +", " ");
    assertTrue(page.contains("<br>Password: ********\n"));
    assertFalse(page.contains("s3cret"));
    String[] tags = {"UserName", "RequestDate", "RequestType",
        "AccountID", "DateReceived", "FaxName", "FileType", "PageCount", "CSID",
        "ANI", "Status", "MCFID", "Key", "ReadSequence", "ReadDirection",
        "Symbology", "PageNumber", "XStartPointA", "XStartPointB",
        "YStartPointA", "YStartPointB", "XEndPointA", "XEndPointB",
        "YEndPointA", "YEndPointB"};
    for (int i = 0; i < tags.length; i++) {
      // The expected value is the text after the first opening tag of that name, up to the next
      // '<'. For tags that occur more than once, such as PageNumber, only the first occurrence is
      // checked.
      String value = sample.split("<" + tags[i] + ">")[1].split("<")[0];
      assertTrue(tags[i], page.contains("<br>" + tags[i] + ": " + value + "\n"));
    }
    assertTrue(page.contains("<br>Department: Billing\n<br>Invoice: A-1042\n"));
    // Barcodes must be listed in the order they appear in the file.
    assertTrue(page.indexOf("Key: INV-A-1042") < page.indexOf("Key: CUST-77"));
    assertTrue(page.contains("Post Successful"));
    assertArrayEquals(fax, saved("SampleFax.pdf"));
  }

  @Test
  public void splitFax_isSavedAFileAPage() throws Exception {
    String pages = "<PageContentControl><Pages>" +
        "<Page><PageNumber>1</PageNumber><PageContents>AQI=</PageContents></Page>" +
        "<Page><PageNumber>2</PageNumber><PageContents>Aw==</PageContents></Page>" +
        "</Pages></PageContentControl>";
    // (?s) lets .* span line breaks, so the whole Base64 block is replaced by the two pages.
    String page = receive(sample.replaceAll("(?s)<FileContents>.*</FileContents>", pages));
    assertTrue(page.contains("Post Successful"));
    assertArrayEquals(new byte[] {1, 2}, saved("SampleFax_1.pdf"));
    assertArrayEquals(new byte[] {3}, saved("SampleFax_2.pdf"));
    // A split fax must not also be saved as one whole file.
    assertFalse(new File(folder.getRoot(), "SampleFax.pdf").exists());
  }

  @Test
  public void fileBreakingTheSchema_endsInTheErrorPage() throws Exception {
    // A non-numeric page count breaks the schema, so the constructor throws before any value is
    // listed.
    String page = receive(sample.replace("<PageCount>1</PageCount>",
        "<PageCount>one</PageCount>"));
    assertTrue(page.contains("An error was encountered!"));
    assertFalse(page.contains("UserName"));
  }
}
