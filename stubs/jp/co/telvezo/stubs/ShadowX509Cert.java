package jp.co.telvezo.stubs;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.telvezo.base.X509Cert;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native certificate store behind X509Cert's native methods: certificates are
 * parsed with java.security.cert and held in a map under non-zero handles.
 */
@Implements(X509Cert.class)
public class ShadowX509Cert {
  private static final AtomicLong sNextId = new AtomicLong(1);
  private static final Map<Long, X509Certificate> sCerts = new ConcurrentHashMap<>();

  @Implementation
  protected static long createFromPEM(String pem) {
    return pem == null ? 0 : createFromDER(pem.getBytes(StandardCharsets.US_ASCII));
  }

  /** Returns 0 when the bytes are no certificate. */
  @Implementation
  protected static long createFromDER(byte[] der) {
    try {
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(der));
      long id = sNextId.getAndIncrement();
      sCerts.put(id, cert);
      return id;
    } catch (CertificateException | RuntimeException e) {
      return 0;
    }
  }

  @Implementation
  protected static void destroy(long objectId) {
    sCerts.remove(objectId);
  }

  @Implementation
  protected static byte[] getDER(long objectId) throws CertificateEncodingException {
    return sCerts.get(objectId).getEncoded();
  }
}
