package com.velvolia.core.Preferences;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Finds the TrueType/OpenType fonts installed on the device. The name of each font is read from
 * the font file's 'name' table (the full font name, else the family name), falling back to the
 * file name.
 */
public class FontManager {

	private static final String LOG_TAG = FontManager.class.getName();

	// Where the system and user fonts live.
	private static final String[] FONT_DIRS = {
		"/system/fonts",
		"/system/font",
		"/data/fonts",
		"/product/fonts",
		"/system_ext/fonts"
	};

	// Name ids in the 'name' table.
	private static final int NAME_ID_FAMILY = 1;
	private static final int NAME_ID_FULL_NAME = 4;

	private FontManager() {}

	/**
	 * @return font file path -> font name, for every readable .ttf/.otf file in the font folders
	 */
	public static HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();

		for (String dirName : FONT_DIRS) {
			File dir = new File(dirName);
			File[] files = dir.listFiles();
			if (files == null) continue;

			for (File file : files) {
				String lower = file.getName().toLowerCase();
				if (!file.isFile() || !(lower.endsWith(".ttf") || lower.endsWith(".otf"))) continue;

				String path = file.getAbsolutePath();
				if (fonts.containsKey(path)) continue;

				String name = getFontName(file);
				if (name == null || name.length() == 0) {
					// No usable name in the file: use the file name without its extension.
					name = file.getName().substring(0, file.getName().length() - 4);
				}
				fonts.put(path, name);
			}
		}
		return fonts;
	}

	/**
	 * Reads the font's name from its 'name' table, or null when the file cannot be parsed.
	 */
	private static String getFontName(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");

			// Offset table: sfnt version (4), numTables (2), searchRange, entrySelector, rangeShift.
			raf.seek(4);
			int numTables = raf.readUnsignedShort();
			raf.skipBytes(6);

			// Table records: tag (4), checksum (4), offset (4), length (4).
			long nameTableOffset = -1;
			for (int i = 0; i < numTables; i++) {
				int tag = raf.readInt();
				raf.skipBytes(4);
				long offset = raf.readInt() & 0xFFFFFFFFL;
				raf.skipBytes(4);
				if (tag == 0x6E616D65) { // "name"
					nameTableOffset = offset;
					break;
				}
			}
			if (nameTableOffset < 0) return null;

			// Naming table header: format (2), count (2), string storage offset (2).
			raf.seek(nameTableOffset);
			raf.skipBytes(2);
			int count = raf.readUnsignedShort();
			long storage = nameTableOffset + raf.readUnsignedShort();

			// Best name found for each name id, and how good its source was (higher is better).
			String fullName = null;
			String family = null;
			int fullNameRank = 0;
			int familyRank = 0;

			// Name records: platformID, encodingID, languageID, nameID, length, offset (2 each).
			for (int i = 0; i < count; i++) {
				raf.seek(nameTableOffset + 6 + i * 12L);
				int platformId = raf.readUnsignedShort();
				int encodingId = raf.readUnsignedShort();
				int languageId = raf.readUnsignedShort();
				int nameId = raf.readUnsignedShort();
				int length = raf.readUnsignedShort();
				int offset = raf.readUnsignedShort();

				if (nameId != NAME_ID_FULL_NAME && nameId != NAME_ID_FAMILY) continue;

				// Windows Unicode in US English is best, then any other Unicode string (both are
				// UTF-16 big endian), then Macintosh Roman.
				int rank;
				String charset;
				if (platformId == 3 && (encodingId == 0 || encodingId == 1)) {
					rank = (languageId == 0x409) ? 3 : 2;
					charset = "UTF-16BE";
				} else if (platformId == 0) {
					rank = 2;
					charset = "UTF-16BE";
				} else if (platformId == 1 && encodingId == 0) {
					rank = 1;
					charset = "ISO-8859-1";
				} else {
					continue;
				}

				if (nameId == NAME_ID_FULL_NAME && rank <= fullNameRank) continue;
				if (nameId == NAME_ID_FAMILY && rank <= familyRank) continue;

				String value = readString(raf, storage + offset, length, charset).trim();
				if (value.length() == 0) continue;

				if (nameId == NAME_ID_FULL_NAME) {
					fullName = value;
					fullNameRank = rank;
				} else {
					family = value;
					familyRank = rank;
				}
			}
			return fullName != null ? fullName : family;

		} catch (IOException e) {
			Log.w(LOG_TAG, "Unable to read font " + file.getAbsolutePath());
			return null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String readString(RandomAccessFile raf, long position, int length, String charset) throws IOException {
		byte[] data = new byte[length];
		raf.seek(position);
		raf.readFully(data);
		return new String(data, charset);
	}
}
