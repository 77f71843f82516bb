/*
 * Stand-in for the inliner, which rewrites an app's code so that it carries the monitor. The
 * inliner is not part of this project and no package does its work; this stand-in copies the app
 * unchanged. The signing of the copy is the project's own and is real.
 */
package com.srt.appguard.inliner;

import de.ixlelia.appguard.app.pro.security.FileCopier;

import java.io.File;
import java.io.IOException;

public class Inliner {
	public static void inline(File apk, File output) throws IOException {
		FileCopier.copyFile(apk, output);
	}
}
