// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (no registry serves it): the SOAP 1.1
// envelope that SoapService builds.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
