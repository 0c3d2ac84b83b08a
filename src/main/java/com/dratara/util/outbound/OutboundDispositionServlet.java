/*
 * Handles a POST whose xml request parameter holds a disposition document. The value is wrapped in
 * a DispositionCatcher and checked with isValid; if that passes, the parsed fields are logged to
 * standard output and a short acknowledgement is written to the page. Any exception from parsing
 * or logging is caught in doPost, and its stack trace is written into the response with ampersands
 * and less-than signs escaped. The HTML shell is opened before parsing, so the closing tags are
 * written on both the success and the failure path.
 */
package com.dratara.util.outbound;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sample servlet for receiving posted disposition xml
 * from eFax Developer
 */
public class OutboundDispositionServlet extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html";

    public void init() throws ServletException {
    }

    //Process the HTTP Post request
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head><title>OutboundDispositionServlet</title></head>");
        out.println("<body>");

        // A missing parameter yields null, which DispositionCatcher rejects with an exception, so
        // the page then shows that trace.
        String xml = request.getParameter("xml");

        try {
            DispositionCatcher dc = new DispositionCatcher(xml);

            // Always authenticate the source of the disposition post
            if (isValid(dc)) {
                // When isValid returns false, nothing is written between the body tags.
                processDisposition(dc, out);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // The ampersand must be escaped first; otherwise each &lt; just produced would become
            // &amp;lt;. For example, a message containing <x> is shown as &lt;x>.
            out.println(trace.toString().replace("&", "&amp;").replace("<", "&lt;"));
        }

        out.println("</body></html>");
    }

    private boolean isValid(DispositionCatcher dc) {
        // implement custom logic to verify credentials, etc...
        return true;
    }

    private void processDisposition(DispositionCatcher dc, PrintWriter out) throws Exception {
        /**
         * do something with your disposition data here
         */
        try {
            System.out.println("");
            System.out.println("------------------------------------");
            System.out.println("UserName: " + dc.getUserName());
            // The password is masked rather than logged.
            System.out.println("Password: ********");
            System.out.println("TransmissionID: " + dc.getTransmissionID());
            System.out.println("DOCID: " + dc.getDOCID());
            System.out.println("FaxNumber: " + dc.getFaxNumber());
            System.out.println("CompletionDate: " + dc.getCompletionDate());
            System.out.println("FaxStatus: " + dc.getFaxStatus());
            System.out.println("RecipientCSID: " + dc.getRecipientCSID());
            System.out.println("Duration: " + dc.getDuration());
            System.out.println("PagesSent: " + dc.getPagesSent());
            System.out.println("NumberOfRetries: " + dc.getNumberOfRetries());
            System.out.println("------------------------------------");

            // Written only after every field has been logged without an exception.
            out.println("Post Successful");
        }
        catch(Exception e) {
            throw e;
        }
    }

    public void destroy() {
    }
}
