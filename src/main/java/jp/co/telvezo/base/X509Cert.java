/*
 * Wraps an X.509 certificate held by native code, built either from a PEM string or from DER
 * bytes. Close or finalize frees the native object once. The DER encoding read back from native
 * code is both what getDER returns and what crosses a Parcel. A parceled copy is therefore rebuilt
 * through the DER constructor and gets its own handle.
 */
package jp.co.telvezo.base;

import android.os.Parcel;
import android.os.Parcelable;

public class X509Cert implements Parcelable {
  private static final String TAG = "X509Cert";

  /**
   * Native handle. It is nonzero for instances made by the public constructors, which throw when
   * native creation returns 0.
   */
  private final long mObjectId;
  /**
   * Guards destroy, so close followed by finalize frees the handle only once.
   */
  private boolean mClosed = false;

  /** Constructs a new X509Cert from the given PEM-formatted string. */
  public X509Cert(String pem) {
    long objectId = createFromPEM(pem);
    if (objectId == 0) {
      throw new RuntimeException("createFromPEM() failed.");
    }
    mObjectId = objectId;
  }

  /** Constructs a new X509Cert from the given DER binary data. */
  public X509Cert(byte[] der) {
    long objectId = createFromDER(der);
    if (objectId == 0) {
      throw new RuntimeException("createFromPEM() failed.");
    }
    mObjectId = objectId;
  }

  public byte[] getDER() {
    // Each call fetches a fresh byte array from the native object.
    return getDER(mObjectId);
  }

  private X509Cert(long objectId) {
    mObjectId = objectId;
  }

  public void close() {
    if (!mClosed) {
      destroy(mObjectId);
      mClosed = true;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel holds the DER length, then the bytes. createFromParcel reads both in that order
    // and sizes its array from the int.
    byte[] bytes = getDER(mObjectId);
    dest.writeInt(bytes.length);
    dest.writeByteArray(bytes);
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final Creator<X509Cert> CREATOR =
      new Creator<X509Cert>() {
        @Override
        public X509Cert[] newArray(int size) {
          return new X509Cert[size];
        }

        @Override
        public X509Cert createFromParcel(Parcel source) {
          byte[] bytes = new byte[source.readInt()];
          source.readByteArray(bytes);
          return new X509Cert(bytes);
        }
      };

  // JNI access.

  // The JNI returns 0 to indicate failure.
  private static native long createFromPEM(String pem);
  private static native long createFromDER(byte[] der);

  private static native void destroy(long objectId);

  private static native byte[] getDER(long objectId);
}
