import javax.microedition.rms.RecordStore;

/**
 * Keeps one record in a record store of the given name.
 */
public class SingleItemDB {

	// The store holds only this record; a new store numbers its first record 1.
	private static final int RECORD_ID = 1;

	/**
	 * Returns the record, or null where there is none or it cannot be read.
	 */
	static byte[] load(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			return rs.getRecord(RECORD_ID);
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/**
	 * Writes data as the store's one record, replacing the old one. Returns true when written.
	 */
	static boolean save(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(RECORD_ID, data, 0, data.length);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(rs);
		}
	}

	/**
	 * Removes the store. A missing store is no error.
	 */
	static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) rs.closeRecordStore();
		} catch (Exception e) {}
	}
}
