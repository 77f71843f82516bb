/*
 * Holds the private key and matching X.509 certificate that CertificateManager loads or generates,
 * exposing them only through getters.
 */
package de.ixlelia.appguard.app.pro.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SigningCredentials {
	
	private PrivateKey privateKey;
	
	private X509Certificate certificate;
	
	public SigningCredentials(PrivateKey privateKey, X509Certificate certificate) {
		this.privateKey = privateKey;
		this.certificate = certificate;
	}
	
	public PrivateKey getPrivateKey() {
		return privateKey;
	}
	
	public X509Certificate getCertificate() {
		return certificate;
	}
	
}
