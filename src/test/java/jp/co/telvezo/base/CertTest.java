/*
 * Robolectric tests for the certificate wrappers. An X509Cert must be buildable from PEM text or
 * from DER bytes, must give back the same DER as the platform's own X.509 parser, and must survive
 * a Parcel round trip. A Pkcs12Cert must open only with the password its store was saved under,
 * and its duplicates must stay usable after the original is closed.
 */
package jp.co.telvezo.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertTest {

  /**
   * Fixed test certificate in PEM form; certificate() parses it with the platform's X.509 factory
   * to get the reference DER bytes that every check compares against.
   */
  private static final String PEM = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBdDCCARugAwIBAgIUG4/XYAef05DzCNFjvh8nIxQJ8NMwCgYIKoZIzj0EAwIw\n"
      + "DzENMAsGA1UEAwwEdGVzdDAgFw0yNjEyMTIwODE4MjJaGA8yMTI2MTExODA4MTgy\n"
      + "MlowDzENMAsGA1UEAwwEdGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABOEH\n"
      + "vC6LOX6iF5vxWL1hPE+yYsuCvf3yFqrLcMksmZ3pEh9ukTZvJ4OIeleoXE9p87kn\n"
      + "nQnHx50aWxEU8zHPgQejUzBRMB0GA1UdDgQWBBTy2WQa3PnDahP56zX0Y3UmMsV+\n"
      + "tjAfBgNVHSMEGDAWgBTy2WQa3PnDahP56zX0Y3UmMsV+tjAPBgNVHRMBAf8EBTAD\n"
      + "AQH/MAoGCCqGSM49BAMCA0cAMEQCIFfbNSg/1PL7bvtBRnieePYE1PtYhVAiKuw+\n"
      + "djz80q1+AiAHXa5yEdm0xQyA3nwYBkrHx0WS9pv9rUJvLWaPEZqyQQ==\n"
      + "-----END CERTIFICATE-----\n";

  private static Certificate certificate() throws Exception {
    return CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(PEM.getBytes(StandardCharsets.US_ASCII)));
  }

  /**
   * Writes the value into a fresh Parcel and rewinds to position 0, because otherwise the creator
   * would start reading past the written data. It then rebuilds a copy with the creator, recycles
   * the parcel and returns the copy.
   */
  private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    value.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    T copy = creator.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  @Test
  public void x509FromPemAndDerCrossesAParcel() throws Exception {
    byte[] der = certificate().getEncoded();
    X509Cert fromPem = new X509Cert(PEM);
    assertArrayEquals(der, fromPem.getDER());
    assertArrayEquals(der, new X509Cert(der).getDER());
    assertArrayEquals(der, roundTrip(fromPem, X509Cert.CREATOR).getDER());
    // Closing a second time is expected not to throw.
    fromPem.close();
    fromPem.close();

    // A PEM body that cannot be read with no end line, and a short byte array that is not a
    // certificate, must both fail with a RuntimeException instead of yielding an object.
    assertThrows(RuntimeException.class, () -> new X509Cert("-----BEGIN CERTIFICATE-----\nAAAA\n"));
    assertThrows(RuntimeException.class, () -> new X509Cert(new byte[] {0x30, 0x03, 1, 2, 3}));
  }

  @Test
  public void pkcs12NeedsItsPasswordAndDuplicatesOutliveTheOriginal() throws Exception {
    // Builds a PKCS#12 bundle in memory with the test certificate as its only entry, saved under
    // the password the wrapper is given next.
    KeyStore store = KeyStore.getInstance("PKCS12");
    store.load(null, null);
    store.setCertificateEntry("test", certificate());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    store.store(out, "secret".toCharArray());
    byte[] bundle = out.toByteArray();

    Pkcs12Cert cert = new Pkcs12Cert(bundle, "secret");
    // The copy is taken before the original is closed, then crosses a Parcel and is duplicated and
    // closed again, so closing the original must not free anything the copy still needs.
    Pkcs12Cert copy = cert.duplicate();
    cert.close();
    Pkcs12Cert received = roundTrip(copy, Pkcs12Cert.CREATOR);
    received.duplicate().close();

    // A wrong password and bytes that are not a PKCS#12 store are both expected to throw
    // RuntimeException.
    assertThrows(RuntimeException.class, () -> new Pkcs12Cert(bundle, "wrong"));
    assertThrows(RuntimeException.class, () -> new Pkcs12Cert(new byte[] {1, 2, 3}, "secret"));
  }
}
