package de.ixlelia.appguard.app.pro.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Utility for copying files.
 */
public class FileCopier {
	
	/**
	 * Copies the given file source to destination.
	 * 
	 * @param source
	 *            Source file
	 * @param destination
	 *            Destination file
	 * @throws IOException
	 */
	public static void copyFile(File source, File destination) throws IOException {
		FileInputStream fis = new FileInputStream(source);
		FileOutputStream fos = new FileOutputStream(destination);
		
		// Both files are closed, also after a copy that threw.
		try {
			copyStream(fis, fos);
		} finally {
			fis.close();
			fos.close();
		}
	}
	
	/**
	 * Copies the given file input stream's content to the given file output stream.
	 * 
	 * @param fis
	 *            File input stream
	 * @param fos
	 *            File output stream
	 * @throws IOException
	 */
	public static void copyStream(FileInputStream fis, FileOutputStream fos) throws IOException {
		FileChannel src = fis.getChannel();
		FileChannel dest = fos.getChannel();
		
		copyChannel(src, dest);
		
		src.close();
		dest.close();
	}
	
	/**
	 * Copies the given file channel's content to the given file channel.
	 * 
	 * @param src
	 *            File channel
	 * @param dest
	 *            File channel
	 * @throws IOException
	 */
	public static void copyChannel(FileChannel src, FileChannel dest) throws IOException {
		// Copies src.size() bytes from src's current position into dest starting at offset 0.
		dest.transferFrom(src, 0, src.size());
	}
	
	/**
	 * Copies the given input stream's content to the given file output stream.
	 * 
	 * @param inStream
	 *            Input stream
	 * @param fos
	 *            File output stream
	 * @throws IOException
	 */
	public static void copyInputStream(InputStream inStream, FileOutputStream fos) throws IOException {
		// Writes only len bytes per read, since the last read may fill the buffer partly. Both
		// streams are closed at the end, also when a read or write threw.
		byte[] buffer = new byte[1024];
		int len;
		
		try {
			while ((len = inStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
			fos.close();
		}
	}
	
}
