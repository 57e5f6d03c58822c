/*
 * Checks that a SharedMemoryFileInfo keeps its length and file descriptor when it is written to an
 * Android Parcel and read back through its CREATOR. Each test passes an info through roundTrip and
 * inspects the copy. The copy must read the same file bytes, or arrive empty when no descriptor
 * was given.
 */
package jp.co.telvezo.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedMemoryFileInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static SharedMemoryFileInfo roundTrip(SharedMemoryFileInfo info) {
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinds before reading, so createFromParcel starts at the first value written.
		parcel.setDataPosition(0);
		SharedMemoryFileInfo copy = SharedMemoryFileInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void descriptorCrossesAParcel() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), "shared".getBytes(StandardCharsets.US_ASCII));
		try (FileInputStream in = new FileInputStream(file)) {
			SharedMemoryFileInfo copy = roundTrip(new SharedMemoryFileInfo(6, in.getFD()));
			assertEquals(6, copy.length);
			byte[] read = new byte[6];
			// Reading 6 bytes through the copy's descriptor shows that it still refers to the same
			// file.
			assertEquals(6, new FileInputStream(copy.descriptor).read(read));
			assertEquals("shared", new String(read, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void emptyOrDescriptorlessInfoArrivesEmpty() {
		SharedMemoryFileInfo empty = roundTrip(new SharedMemoryFileInfo());
		assertEquals(0, empty.length);
		assertNull(empty.descriptor);
		// A length of 10 without a descriptor arrives as 0, so the length does not travel on its
		// own.
		SharedMemoryFileInfo noDescriptor = roundTrip(new SharedMemoryFileInfo(10, null));
		assertEquals(0, noDescriptor.length);
		assertNull(noDescriptor.descriptor);
	}
}
