/*
 * Holds the thirteen values of one barcode element as strings. The constructor reads them once,
 * and there are no setters, so a Barcode does not change after it is built.
 */
package com.dratara.util.inbound;

import org.w3c.dom.Element;

/**
 * Holds the values of one barcode read from an inbound fax.
 */
public class Barcode {
  /**
   * Each field holds the text of the first element of that name below the barcode element, or an
   * empty string when there is none, never null. Page number and coordinates stay unparsed
   * strings.
   */
  private String key;
  private String readSequence;
  private String readDirection;
  private String symbology;
  private String pageNumber;
  private String xStartPointA;
  private String xStartPointB;
  private String yStartPointA;
  private String yStartPointB;
  private String xEndPointA;
  private String xEndPointB;
  private String yEndPointA;
  private String yEndPointB;

  /**
   * Protected, so only code in this package or a subclass can build one; InboundClient's
   * constructor calls it for each Barcode element. The lookup searches all descendants, so if a
   * tag name occurs twice, the first in document order wins.
   */
  protected Barcode(Element barcode) {
    key = InboundClient.value(barcode, "Key");
    readSequence = InboundClient.value(barcode, "ReadSequence");
    readDirection = InboundClient.value(barcode, "ReadDirection");
    symbology = InboundClient.value(barcode, "Symbology");
    pageNumber = InboundClient.value(barcode, "PageNumber");
    xStartPointA = InboundClient.value(barcode, "XStartPointA");
    xStartPointB = InboundClient.value(barcode, "XStartPointB");
    yStartPointA = InboundClient.value(barcode, "YStartPointA");
    yStartPointB = InboundClient.value(barcode, "YStartPointB");
    xEndPointA = InboundClient.value(barcode, "XEndPointA");
    xEndPointB = InboundClient.value(barcode, "XEndPointB");
    yEndPointA = InboundClient.value(barcode, "YEndPointA");
    yEndPointB = InboundClient.value(barcode, "YEndPointB");
  }

  public String getKey() {
    return this.key;
  }

  public String getReadSequence() {
    return this.readSequence;
  }

  public String getReadDirection() {
    return this.readDirection;
  }

  public String getSymbology() {
    return this.symbology;
  }

  public String getPageNumber() {
    return this.pageNumber;
  }

  public String getXStartPointA() {
    return this.xStartPointA;
  }

  public String getXStartPointB() {
    return this.xStartPointB;
  }

  public String getYStartPointA() {
    return this.yStartPointA;
  }

  public String getYStartPointB() {
    return this.yStartPointB;
  }

  public String getXEndPointA() {
    return this.xEndPointA;
  }

  public String getXEndPointB() {
    return this.xEndPointB;
  }

  public String getYEndPointA() {
    return this.yEndPointA;
  }

  public String getYEndPointB() {
    return this.yEndPointB;
  }
}
