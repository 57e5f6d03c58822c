package jp.co.telvezo.stubs;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.telvezo.base.Pkcs12Cert;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native store behind Pkcs12Cert's native methods: the bytes are loaded as a
 * "PKCS12" java.security.KeyStore with the password and kept under non-zero handles.
 */
@Implements(Pkcs12Cert.class)
public class ShadowPkcs12Cert {
  private static final AtomicLong sNextId = new AtomicLong(1);
  private static final Map<Long, byte[]> sBundles = new ConcurrentHashMap<>();

  /** Returns 0 when the bytes are no PKCS#12 bundle or the password is wrong. */
  @Implementation
  protected static long create(byte[] bytes, String password) {
    try {
      KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(bytes), password.toCharArray());
    } catch (Exception e) {
      return 0;
    }
    long id = sNextId.getAndIncrement();
    sBundles.put(id, bytes.clone());
    return id;
  }

  @Implementation
  protected static void destroy(long objectId) {
    sBundles.remove(objectId);
  }

  @Implementation
  protected static byte[] getPkcs12(long objectId) {
    return sBundles.get(objectId).clone();
  }
}
