package com.dratara.util.outbound;

import java.util.Map;
import java.util.TreeMap;

/**
 * Access a disposition email property map to send along with outbound
 * requests to eFax Developer.
 */
public class EmailBundler {
  private Map emails; // name/address key/value container

  public EmailBundler() {
    emails = new TreeMap();
  }

  /**
   * Adds a disposition email address to the request along with the
   * recipient's name (used as the sort key; the address when empty).
   *
   * @param address e-mail address of the recipient
   *
   * @param recipient name of the recipient
   */
  public void add(String address, String recipient) {
    String nameSort;

    if ((recipient == null) || (recipient.trim().length() == 0)) {
      nameSort = address;
    }
    else {
      nameSort = recipient;
    }
    
    emails.put(nameSort, address);
  }

  /**
   * Adds a disposition email address to the request.
   *
   * @param address the e-mail address of the recipient
   */
  public void add(String address) {
    emails.put(address, address);
  }

  public int size() {
    return emails.size();
  }
  
  public Map get() {
    return emails;
  }
}
