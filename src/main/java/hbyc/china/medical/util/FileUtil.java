package hbyc.china.medical.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * Returns null, not an empty list, for a null dir, and an empty list for a path that is no
	 * directory. Returned entries are in listFiles order.
	 */
	public static List<File> getAllFiles(File dir) {
		List<File> list = new ArrayList<File>();
		if (dir != null) {
			File[] fs = dir.listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				list.add(fs[i]);
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * Overwrites this fixed path on every call and creates the parent directories first. Failures
	 * are only printed.
	 */
	public static void createCheckFile(String detail) {
		String CURRENT_HTML = "/sdcard/fairwhale/chinamedical.html";
		Log.i("1", "2");
		try {
			File versionFile = new File(CURRENT_HTML);
			if (!versionFile.exists()) {
				versionFile.getParentFile().mkdirs();

				versionFile.createNewFile();
			}
			FileWriter filewriter = new FileWriter(versionFile, false);
			try {
				filewriter.write(detail);
			} finally {
				filewriter.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
