/*
 * Carries a length and a file descriptor through a Parcel. writeToParcel sends the int length and
 * then the descriptor, and the private Parcel constructor reads them back in that same order. Both
 * sides encode an absent descriptor as a lone 0.
 */
package jp.co.telvezo.ipc;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.FileDescriptor;

public class SharedMemoryFileInfo implements Parcelable {

	public int length;
	public FileDescriptor descriptor;
	// Holds the wrapper read from a Parcel; collecting it would close the descriptor.
	private ParcelFileDescriptor parcelDescriptor;

	public SharedMemoryFileInfo() {
		length = 0;
		descriptor = null;
	}

	public SharedMemoryFileInfo(int length, FileDescriptor descriptor) {
		this.length = length;
		this.descriptor = descriptor;
	}

	private SharedMemoryFileInfo(Parcel in) {
		int length = in.readInt();
		if (0 < length) {
			this.length = length;
			this.parcelDescriptor = in.readFileDescriptor();
			this.descriptor = parcelDescriptor.getFileDescriptor();
		} else {
			this.length = 0;
			this.descriptor = null;
		}
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Both a positive length and a descriptor are needed. Length 4096 with a null descriptor,
		// or any length of 0 or below, writes only 0, which the reader turns back into length 0
		// and a null descriptor.
		if ((0 < length) && (null != descriptor)) {
			out.writeInt(length);
			out.writeFileDescriptor(descriptor);
		} else {
			out.writeInt(0);
		}
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the private constructor so reading
	 * stays in one place.
	 */
	public static final Parcelable.Creator<SharedMemoryFileInfo> CREATOR = new Parcelable.Creator<SharedMemoryFileInfo>() {

		public SharedMemoryFileInfo[] newArray(int size) {
			return new SharedMemoryFileInfo[size];
		}

		public SharedMemoryFileInfo createFromParcel(Parcel in) {
			return new SharedMemoryFileInfo(in);
		}
	};

}
