/*
 * Runs a servlet outside a container using Mockito mocks. Only the request method and the xml
 * parameter are set; other request calls return Mockito defaults such as null. The PrintWriter
 * writes straight through to the StringWriter, so the returned page holds everything written even
 * if the servlet never flushes.
 */
package com.dratara.util;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Calls a servlet as the container would and returns its page. */
public class ServletCall {
  public static String call(HttpServlet servlet, String method, String xml)
      throws Exception {
    HttpServletRequest request = mock(HttpServletRequest.class);
    HttpServletResponse response = mock(HttpServletResponse.class);
    StringWriter page = new StringWriter();
    when(request.getMethod()).thenReturn(method);
    when(request.getParameter("xml")).thenReturn(xml);
    when(response.getWriter()).thenReturn(new PrintWriter(page));
    servlet.service(request, response);
    return page.toString();
  }
}
