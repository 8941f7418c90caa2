/*
 * Returns the first certificate of the chain that the servlet container stores in the request
 * attribute named by JAVA_HTTP_X509.
 */
package com.evletix.ec.cloud.common.channel.http.resolver;

import com.evletix.ec.cloud.common.channel.CertificationResolver;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;

public class HttpAttributeCertificationResolver extends HttpResolver implements CertificationResolver<HttpServletRequest> {

    public static String JAVA_HTTP_X509 = "javax.servlet.request.X509Certificate";

    @Override
    public Certificate resolveCertification(HttpServletRequest request) {
        X509Certificate[] certs = (X509Certificate[]) request.getAttribute(JAVA_HTTP_X509);
        // A missing attribute and an empty array both give null rather than an exception; for a
        // two-certificate chain, index 0 is returned.
        return certs != null && certs.length > 0 ? certs[0] : null;
    }
}
