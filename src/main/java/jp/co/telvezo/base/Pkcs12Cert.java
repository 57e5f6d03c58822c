/*
 * Holds a handle to a PKCS12 object kept by native code. The object is built from raw bytes and a
 * password, and close or finalize frees it once. Duplicating and parceling both read the bytes
 * back out of the native object. They then rebuild a new object from those bytes and the stored
 * password, so each copy owns its own handle.
 */
package jp.co.telvezo.base;

import android.os.Parcel;
import android.os.Parcelable;

/** Java wrapper around a natively held PKCS12 object. */
public class Pkcs12Cert implements Parcelable {
  private static final String TAG = "Pkcs12Cert";

  /**
   * Native handle. It is nonzero in any constructed instance, because the constructor throws when
   * create returns 0.
   */
  private final long mObjectId;
  private final String mPassword;
  /**
   * Guards destroy, so an explicit close followed by finalize frees the handle only once.
   */
  private boolean mClosed = false;

  /** Constructs a new Pkcs12Cert from the given PKCS12 bytes. */
  public Pkcs12Cert(byte[] bytes, String password) {
    long objectId = create(bytes, password);
    if (objectId == 0) {
      throw new RuntimeException("createFromPEM() failed.");
    }
    mObjectId = objectId;
    // Kept because duplicate and writeToParcel must pass the password again to rebuild a native
    // object from the exported bytes.
    mPassword = password;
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

  /** Creates a duplicate of the already-constructed certificate. */
  public Pkcs12Cert duplicate() {
    return new Pkcs12Cert(getPkcs12(mObjectId), mPassword);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel holds the length, then the byte array, then the password. createFromParcel reads
    // them in that order and sizes its array from the first int before readByteArray fills it.
    byte[] bytes = getPkcs12(mObjectId);
    dest.writeInt(bytes.length);
    dest.writeByteArray(bytes);
    dest.writeString(mPassword);
  }

  @SuppressWarnings("UnusedDeclaration")
  public static final Creator<Pkcs12Cert> CREATOR =
      new Creator<Pkcs12Cert>() {
        @Override
        public Pkcs12Cert[] newArray(int size) {
          return new Pkcs12Cert[size];
        }

        @Override
        public Pkcs12Cert createFromParcel(Parcel source) {
          byte[] bytes = new byte[source.readInt()];
          source.readByteArray(bytes);
          String password = source.readString();
          return new Pkcs12Cert(bytes, password);
        }
      };

  // JNI access.

  // The JNI returns 0 to indicate failure.
  private static native long create(byte[] bytes, String password);

  private static native void destroy(long objectId);

  private static native byte[] getPkcs12(long objectId);
}
