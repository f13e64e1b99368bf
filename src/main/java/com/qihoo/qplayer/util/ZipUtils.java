/*
 * Extracts each non-directory entry of a zip archive into destDir and returns the files it wrote.
 * An entry is skipped if its name contains "../" or if isInside finds that its canonical path
 * falls outside destDir. Kept entries are copied through a 1 MB buffer, and missing parent
 * directories are created first. Any exception returns null instead of a partial list. The finally
 * block closes the archive and any stream still open.
 */
package com.qihoo.qplayer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
	public static ArrayList<File> unzip(String zipPath, String destDir)
	{
		ArrayList<File> arraylist;
		ZipFile zipfile;
		InputStream inputstream;
		FileOutputStream fileoutputstream;
		arraylist = new ArrayList<File>();
		inputstream = null;
		zipfile = null;
		fileoutputstream = null;
		try {
			zipfile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> enumeration = zipfile.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry entry = enumeration.nextElement();
				// skip directories and entries that would escape the target folder
				if (!entry.isDirectory() && !entry.getName().contains("../")) {
					File file = new File((new StringBuilder()).append(destDir).append(File.separator).append(entry.getName()).toString());
					// The canonical-path test catches names that resolve outside destDir in forms
					// the "../" substring test does not match.
					if (!isInside(file, destDir)) {
						continue;
					}
					inputstream = zipfile.getInputStream(entry);
					if (!file.exists()) {
						File parentDir = file.getParentFile();
						if (!parentDir.exists()){
							parentDir.mkdirs();
						}
						file.createNewFile();
					}
					fileoutputstream = new FileOutputStream(file);
					byte buffer[] = new byte[1048576];
					do {
						int i = inputstream.read(buffer);
						if (i == -1)
							break;
						fileoutputstream.write(buffer, 0, i);
					}while (true);
					fileoutputstream.close();
					inputstream.close();
					arraylist.add(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Files written before the exception stay on disk, but the caller gets no list of
			// them.
			return null;
		} finally {
			try {
				if (zipfile != null) {
					zipfile.close();
				}
				if (inputstream != null) {
					inputstream.close();
				}
				if (fileoutputstream != null) {
					fileoutputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	    return arraylist;
	}

	private static boolean isInside(File file, String destDir) throws IOException {
		String base = new File(destDir + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling from matching a prefix. For example,
		// "/data/out2/x" must not pass for base "/data/out", and it doesn't once the base is
		// "/data/out/".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
