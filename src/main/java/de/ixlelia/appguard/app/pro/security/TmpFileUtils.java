/*
 * Manages a tmp directory under the app files directory, with named subdirectories and files that
 * can be opened to other apps. getTmpDir and createTmpFile create missing directories on demand.
 * With the world-readable flag set, directories become traversable by everyone, and files are
 * created empty and made readable by all. clearTmpDir deletes the whole tree including the base
 * directory, which getBaseTmpDir recreates on next use.
 */
package de.ixlelia.appguard.app.pro.security;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TmpFileUtils {
	
	public static File createTmpFile(Context context, String tmpSubDirName, String fileName, boolean isWorldReadable) {
		File tmpDir = getTmpDir(context, tmpSubDirName, isWorldReadable);
		File tmpFile = new File(tmpDir, fileName);
		
		if (isWorldReadable) {
			if (!tmpFile.exists()) {
				try {
					// Creates the empty file so that setReadable below has an existing file to
					// change; a failure is only logged, and the File is still returned.
					new FileOutputStream(tmpFile).close();
				} catch (FileNotFoundException e) {
					Log.w("TmpFileUtils", "Error creating tmp file.", e);
				} catch (IOException e) {
					Log.w("TmpFileUtils", "Error creating tmp file.", e);
				}
			}
			
			tmpFile.setReadable(isWorldReadable, false);
		}
		
		return tmpFile;
	}
	
	public static File getTmpDir(Context context, String tmpSubDirName, boolean isWorldReadable) {
		File baseTmpDir = getBaseTmpDir(context);
		File tmpDir = new File(baseTmpDir, tmpSubDirName);
		
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		
		if (isWorldReadable) {
			tmpDir.setExecutable(isWorldReadable, false);
		}
		
		return tmpDir;
	}
	
	public static void clearTmpDir(Context context) {
		deleteRecursively(getBaseTmpDir(context));
	}
	
	private static void deleteRecursively(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				deleteRecursively(c);
			}
		}
		
		f.delete();
	}
	
	private static File getBaseTmpDir(Context context) {
		File tmpDir = new File(context.getFilesDir(), "tmp");
		
		if (!tmpDir.exists()) {
			tmpDir.mkdirs();
		}
		
		tmpDir.setExecutable(true, false);
		
		return tmpDir;
	}
	
}
