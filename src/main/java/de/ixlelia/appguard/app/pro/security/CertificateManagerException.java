/*
 * Unchecked wrapper CertificateManager uses to rethrow checked security and I/O exceptions.
 */
package de.ixlelia.appguard.app.pro.security;

public class CertificateManagerException extends RuntimeException {
	
	public CertificateManagerException(Throwable cause) {
		super(cause);
	}
	
}
