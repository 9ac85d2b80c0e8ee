package com.sun.sql.jdbc.db2.drda;

import com.sun.sql.util.UtilPagedTempBuffer;
import com.sun.sql.util.UtilTransliterator;

/*
 * Reads DRDA data from the data stream or from a paged buffer.
 */

public class DRDAByteOrderedDataReader {

	// Maps the data's code page to Java strings
	public UtilTransliterator transliterator;

	// The communication layer it reads for
	public DRDACommunication comm;

	// The buffer read from, null on the data stream
	public UtilPagedTempBuffer buffer;

	// The length of the data in the buffer
	public int length;

	// A reader on the data stream
	public DRDAByteOrderedDataReader(UtilTransliterator transliterator, DRDACommunication comm) {
		this(null, 0, transliterator, comm);
	}

	// A reader on a paged buffer
	public DRDAByteOrderedDataReader(UtilPagedTempBuffer buffer, int length, UtilTransliterator transliterator, DRDACommunication comm) {
		this.buffer = buffer;
		this.length = length;
		this.transliterator = transliterator;
		this.comm = comm;
	}
}
