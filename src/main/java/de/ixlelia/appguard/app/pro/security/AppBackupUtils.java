package de.ixlelia.appguard.app.pro.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AppBackupUtils {

	/**
	 * Returns the directory that holds the backup archives and creates it if
	 * it does not exist yet.
	 */
	public static File getBackupDir(Context ctx) {
		File dir = new File(ctx.getFilesDir(), "backup");
		// Creates the directory on first use. The execute bit on a directory lets other users
		// traverse it, and the second argument grants it to everyone, not only the owner.
		dir.mkdirs();
		dir.setExecutable(true, false);
		return dir;
	}

	/**
	 * Backs up the classes.dex, AndroidManifest.xml and META-INF entries of the
	 * provided APK file. The backup archive is stored in the backup directory
	 * and is named after the package that shall be backed up.
	 * 
	 * @param file
	 * @return true if the backup was done and false if the backup failed or
	 *         another problem occured.
	 */
	public static boolean doBackup(Context ctx, String packageName, File file) {
		Log.d(AppBackupUtils.class.getSimpleName(), "doBackup:: packageName: "
				+ packageName + "  file: " + file + "  size: " + file.length());
		long start = System.currentTimeMillis();
		// The archive name is the package name plus ".zip"; hasBackup and restoreApp look the
		// backup up under the same name.
		File backupFile = new File(getBackupDir(ctx), packageName + ".zip");
		Log.d(AppBackupUtils.class.getSimpleName(), "    backup file: "
				+ backupFile);
		try {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(backupFile), 8096));
			// Level 8 of 0–9 trades speed for a smaller backup. restoreApp writes its archive at
			// level 6.
			zos.setLevel(8);
			// Only entries whose names start with one of EXCLUDED_PREFIXES go into the backup;
			// everything else is taken from the installed package on restore.
			boolean copied = addZipEntries(file, zos);
			zos.close();
			if (!copied) {
				return false;
			}
		} catch (Exception e) {
			Log.w(AppBackupUtils.class.getSimpleName(), "    backup failed: "
					+ e.getMessage());
			return false;
		}
		Log.d(AppBackupUtils.class.getSimpleName(), "    backup file size: "
				+ backupFile.length());
		long end = System.currentTimeMillis();
		Log.d(AppBackupUtils.class.getSimpleName(), "    backup time: "
				+ (end - start) + " ms");
		return true;
	}

	/**
	 * Rebuilds the APK of the given package from the installed package and its
	 * backup. Returns null if an error occurs.
	 * 
	 * @param packageName
	 */
	public static File restoreApp(Context ctx, String packageName) {
		File restoredFile = TmpFileUtils.createTmpFile(ctx, "restore",
				packageName + ".apk", true);
		Log.d(AppBackupUtils.class.getSimpleName(), "restoreApp: packageName: "
				+ packageName + "  file: " + restoredFile);
		// The two copy passes below select complementary sets of entry names, so no name is
		// written twice. ZipOutputStream rejects a duplicate entry name with an exception.
		long start = System.currentTimeMillis();
		try {
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(restoredFile), 8096));
			zos.setLevel(6);
			/*
			 * first copy the entries of the installed application package
			 * except classes.dex, AndroidManifest.xml and META-INF
			 */
			File pkgFile;
			try {
				// sourceDir is the APK of the currently installed version. Its non-prefixed
				// entries are combined with the prefixed entries saved at backup time.
				pkgFile = new File(ctx.getPackageManager().getApplicationInfo(
						packageName, 0).sourceDir);
			} catch (PackageManager.NameNotFoundException e) {
				Log.w(AppBackupUtils.class.getSimpleName(),
						"    Application package not found!!");
				zos.close();
				return null;
			}
			/*
			 * then copy the classes, AndroidManifest and META-INF directories
			 * from the backup
			 */
			boolean copied = copyZipEntries(pkgFile, zos, true);
			// Without a backup (the details screen asks before such a restore) only the installed
			// package's entries are copied.
			copied &= !hasBackup(ctx, packageName) || addZipEntries(new File(getBackupDir(ctx), packageName + ".zip"),
					zos);
			zos.close();
			if (!copied) {
				return null;
			}
			// The file is made readable by every user so processes other than this app can open
			// the rebuilt APK.
			restoredFile.setReadable(true, false);
		} catch (IOException e) {
			return null;
		}
		Log.d(AppBackupUtils.class.getSimpleName(),
				"    restored app size: " + restoredFile.length());
		long end = System.currentTimeMillis();
		Log.d(AppBackupUtils.class.getSimpleName(), "    restore time  "
				+ (end - start) + " ms");
		return restoredFile;
	}

	/**
	 * 
	 * @param ctx
	 * @param packageName
	 * @return true if a backup of the app exists otherwise false
	 */
	public static boolean hasBackup(Context ctx, String packageName) {
		return new File(getBackupDir(ctx), packageName + ".zip").exists();
	}

	/**
	 * These are name prefixes, not exact names: "META-INF" covers every entry under that
	 * directory. "classes2.dex" does not match any prefix.
	 */
	private static final String[] EXCLUDED_PREFIXES = { "classes.dex",
			"AndroidManifest.xml", "META-INF" };

	private static boolean isExcluded(String name) {
		boolean excluded = false;
		for (String candidate : EXCLUDED_PREFIXES) {
			if (name.startsWith(candidate)) {
				excluded = true;
				break;
			}
		}
		return excluded;
	}

	/**
	 * Copies the classes.dex, AndroidManifest.xml and META-INF entries of the
	 * given archive.
	 * 
	 * @param in
	 * @param zos
	 */
	private static boolean addZipEntries(File in, ZipOutputStream zos) {
		return copyZipEntries(in, zos, false);
	}

	/*
	 * if skipExcluded is true, all entries except the prefixed ones are copied,
	 * otherwise only the prefixed ones
	 */
	private static boolean copyZipEntries(File in, ZipOutputStream zos,
			boolean skipExcluded) {
		try {
			ZipFile zip = new ZipFile(in);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!skipExcluded && !isExcluded(entry.getName()))
					continue;
				else if (skipExcluded && isExcluded(entry.getName()))
					continue;
				else {
					// The new entry copies the metadata of the source entry, except the compressed
					// size, which the level written here may change.
					ZipEntry copy = new ZipEntry(entry);
					copy.setCompressedSize(-1);
					zos.putNextEntry(copy);
					BufferedInputStream bis = new BufferedInputStream(
							zip.getInputStream(entry), 8096);
					byte[] stash = new byte[8096];
					int count;
					while ((count = bis.read(stash)) != -1) {
						zos.write(stash, 0, count);
					}
					zos.closeEntry();
					bis.close();
				}
			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns a copy of the application archive of the currently installed app
	 * with the given package name or null if an error happened.
	 * 
	 * @param ctx
	 * @param packageName
	 */
	public static File backupApk(Context ctx, String packageName) {
		try {
			ApplicationInfo info = ctx.getPackageManager()
					.getApplicationInfo(packageName, 0);
			File original = new File(info.sourceDir);
			File apkCopy = TmpFileUtils.createTmpFile(ctx, "full-backup",
					packageName + ".apk", true);
			FileCopier.copyFile(original, apkCopy);
			return apkCopy;
		} catch (FileNotFoundException e) {
			Log.w(AppBackupUtils.class.getSimpleName(), e);
			return null;
		} catch (IOException e) {
			Log.w(AppBackupUtils.class.getSimpleName(), e);
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AppBackupUtils.class.getSimpleName(), e);
			return null;
		}
	}
}
