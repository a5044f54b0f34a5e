/*
 * Checks host names for the HTTPS clients that the forum actions build, and both of them pass true
 * to turn the check on. When it is on, verify walks the peer chain and accepts at the first X.509
 * certificate that matches under TLS rules. A chain with no match, or a peer that cannot be
 * verified, gives false.
 */
package de.melledor.forum.i4j.actions;

import com.install4j.api.Util;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import sun.security.util.HostnameChecker;

/**
 * Hostname verifier that matches the host name against the X.509 peer certificates when verification is enabled,
 * and accepts every host otherwise.
 */
public class ForumHostnameVerifier implements HostnameVerifier {

  /**
   * Fixed at construction. When false, verify skips the certificate walk entirely.
   */
  private final boolean useHostnameVerification;

  public ForumHostnameVerifier(boolean useHostnameVerification) {
    this.useHostnameVerification = useHostnameVerification;
  }

  @Override
  public boolean verify(String hostname, SSLSession ssls) {
    if (useHostnameVerification) {
      HostnameChecker hostnameChecker = HostnameChecker.getInstance(HostnameChecker.TYPE_TLS);
      boolean matches = false;
      try {
        for (Certificate certificate : ssls.getPeerCertificates()) {
          if (certificate instanceof X509Certificate) {
            try {
              // match throws CertificateException on a mismatch, so reaching the next line means
              // this certificate covers hostname. The break keeps the first match.
              hostnameChecker.match(hostname, (X509Certificate) certificate);
              matches = true;
              break;
            } catch (CertificateException e1) {
              Util.logInfo(null, "Error verifiying certificate: " + e1.getMessage());
            }
          }
        }
      } catch (SSLPeerUnverifiedException e) {
        // An unverified peer is logged and leaves matches false, so the host is rejected.
        Util.logError(null, "Unexpected SSL error");
        Util.log(e);
      }

      return matches;
    } else {
      return true;
    }
  }
}
