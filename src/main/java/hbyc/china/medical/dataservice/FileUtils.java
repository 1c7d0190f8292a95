/*
 * Stores and reads text files under the app's private files/cache folder, and measures or clears
 * folder trees. Callers write a file by name with creatCacheWithFileName and test for it with
 * isFileExist. They read it back through readFile, using the full path from cachePathName or the
 * one the write returned. getFileSize and delAll walk whatever folder they are given recursively.
 */
package hbyc.china.medical.dataservice;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text cache in one app-private folder (files/cache). Files are written and read as UTF-8, byte
 * for byte.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";
	private File cacheDir;

	public FileUtils(Context context) {
		// Only the path is fixed here; the folder itself is created by the first write.
		cacheDir = new File(context.getFilesDir(), "cache");
	}

	public String getCachePath() {
		return cacheDir.getAbsolutePath();
	}

	public String cachePathName(String fileName) {
		return new File(cacheDir, fileName).getAbsolutePath();
	}

	public boolean isFileExist(String fileName) {
		return new File(cacheDir, fileName).exists();
	}

	/**
	 * Writes text to the named file in the cache folder, creating the folder if missing, and
	 * returns the file's absolute path.
	 */
	public String creatCacheWithFileName(String fileName, String text) {
		File file = new File(cacheDir, fileName);
		try {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// FileOutputStream truncates an existing file, so a write replaces the old text rather
			// than adding to it.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The IOException stops here and is only logged; the caller still gets the path.
			Log.e(TAG, "cannot write " + file, e);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Takes a full path, not a name inside the cache folder; a missing file throws
	 * FileNotFoundException.
	 */
	public String readFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two reads stays whole.
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Size in bytes of a file, or of everything under a folder. */
	public long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null on an I/O error, and such a folder then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** Deletes everything under the folder; the folder itself stays. */
	public void delAll(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Children are emptied first because File.delete fails on a folder that is not
				// empty.
				delAll(child);
			}
			child.delete();
		}
	}
}
