// Stand-in for ksoap2-android's SoapSerializationEnvelope (no registry serves it): writes the
// request in the .NET document style and reads back the text of the method's result element.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * This stub never reads this flag and always writes the request in the namespaced .NET style,
     * whereas ksoap2 changes how it writes the request according to it.
     */
    public boolean dotNet;
    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    /**
     * Gives only the result element's text as a String, where ksoap2 gives a SoapPrimitive or
     * SoapObject.
     */
    public Object getResponse() {
        return response;
    }

    /** The request as a SOAP 1.1 document. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (String[] property : request.properties) {
            xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                    .append("</").append(property[0]).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a reply: the text of the first element inside the method's response element. */
    public void parseResponse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "utf-8");
            int depth = -1;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (depth == -1 && parser.getName().equals("Body")) {
                    depth = parser.getDepth();
                } else if (depth != -1 && parser.getName().equals("Fault")) {
                    throw new IOException("SOAP fault");
                } else if (depth != -1 && parser.getDepth() == depth + 2) {
                    response = parser.nextText();
                    return;
                }
            }
            response = null;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
