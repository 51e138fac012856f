// Stand-in for the J2ME MIDP porting layer: a RecordStore is a file in the app's private storage, rewritten on each change.
package javax.microedition.rms;

import android.content.Context;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordStore {
	private static File dir;
	private final File file;
	private final List<byte[]> records = new ArrayList<>();

	private RecordStore(File f) {
		file = f;
	}

	public static void init(Context c) {
		dir = new File(c.getFilesDir(), "rms");
		dir.mkdirs();
	}

	/**
	 * A missing store that may not be created gives plain RecordStoreException here, unlike MIDP,
	 * which throws its subclass RecordStoreNotFoundException.
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		RecordStore rs = new RecordStore(new File(dir, name));
		if (!rs.file.exists()) {
			if (!createIfNecessary)
				throw new RecordStoreException("no record store " + name);
			rs.save();
			return rs;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(rs.file))) {
			for (int n = in.readInt(); n > 0; n--) {
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				rs.records.add(b);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return rs;
	}

	public int getNumRecords() {
		return records.size();
	}

	public byte[] getRecord(int id) throws RecordStoreException {
		return record(id).clone();
	}

	public int addRecord(byte[] data, int off, int len) throws RecordStoreException {
		records.add(Arrays.copyOfRange(data, off, off + len));
		save();
		return records.size();
	}

	public void setRecord(int id, byte[] data, int off, int len) throws RecordStoreException {
		record(id);
		records.set(id - 1, Arrays.copyOfRange(data, off, off + len));
		save();
	}

	public void closeRecordStore() throws RecordStoreException {
		// Every change is already written.
	}

	/**
	 * A bad id gives plain RecordStoreException here, unlike MIDP's InvalidRecordIDException.
	 */
	private byte[] record(int id) throws RecordStoreException {
		if (id < 1 || id > records.size())
			throw new RecordStoreException("no record " + id);
		return records.get(id - 1);
	}

	private void save() throws RecordStoreException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(records.size());
			for (byte[] b : records) {
				out.writeInt(b.length);
				out.write(b);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}
