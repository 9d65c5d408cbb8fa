/*
 * Decodes stations and programme lists from a DataInputStream, reading fields in a fixed order
 * that must match the writer. Optional strings are a boolean flag followed by modified UTF, and
 * byte arrays are a length followed by that many bytes.
 */
package elrevo.android.stations.model;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public final class StationReader {

	private static int maxDataSize = 64 * 1024;

	public static Station readStation(final DataInputStream dis) throws IOException {
		final Station station;
		final int sid = dis.readInt();

		// An id of zero or less stands for no station; nothing further is read for it.
		if (sid > 0) {
			final int gid = dis.readInt();
			final String name = readString(dis);
			final byte[] icon = readBytes(dis);

			station = new Station(sid, gid, name, icon);
		} else {
			station = null;
		}

		return station;
	}

	public static Collection<Programme> readProgrammes(final Station s, final DataInputStream dis) throws IOException {
		final int count = dis.readInt();
		final Collection<Programme> programmes;

		// Only -1 means no list; any other negative count yields an empty list, since the loop
		// never runs.
		if (count == -1) {
			programmes = null;
		} else {
			programmes = new ArrayList<Programme>();

			for(int k = 0; k < count; k += 1) {
				final Programme p = new Programme(s);
				readProgramme(p, dis);
				programmes.add(p);
			}
		}

		return programmes;
	}

	protected static byte[] readBytes(final DataInputStream dis) throws IOException {
		final int size = dis.readInt();
		final byte[] data;

		if (size < 0) {
			data = null;
		} else {
			// Sizes above 64 KiB throw before any buffer is allocated; a negative size yields
			// null.
			if (size > maxDataSize) {
				throw new IOException("data size to large: " + size);
			}
			data = new byte[size];
			dis.readFully(data);
		}

		return data;
	}

	protected static String readString(final DataInputStream dis) throws IOException {
		return dis.readBoolean() ? dis.readUTF() : null;
	}

	static void readProgramme(final Programme p, final DataInputStream dis) throws IOException {
		p.id = dis.readInt();
		p.setTitle(readString(dis));
		p.setInfo(readString(dis));
		p.setDescription(readString(dis));
		p.setDetails(readString(dis));
		p.setIMDB(readString(dis));
		p.setStartTime(new Date(dis.readLong()));
		final long endTime = dis.readLong();
		// The start time is always present; a negative end time decodes as an open end.
		if (endTime < 0) {
			p.setEndTime(null);
		} else {
			p.setEndTime(new Date(endTime));
		}
		p.setEventType(dis.readInt());
	}
}
