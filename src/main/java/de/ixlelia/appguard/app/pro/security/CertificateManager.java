/*
 * Keeps a BKS key store in the app's files directory holding self-signed RSA signing credentials,
 * and checks whether package signatures are ones it issued. getInstance builds one shared instance
 * that loads the store from disk. getOrCreateCredentials parses a package Signature as an X.509
 * certificate and finds or derives an alias for it. It then either reads the stored key entry or
 * generates a new key pair and certificate and writes the whole store back. isTrustedCertificate
 * and hasTrustedSignature accept a certificate only if its issuer and subject both equal the fixed
 * name and it is stored under a key entry.
 */
package de.ixlelia.appguard.app.pro.security;

import android.content.Context;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

@SuppressWarnings("deprecation")
public class CertificateManager {
	
	/**
	 * Fixed name used both as issuer and subject of every generated certificate, and the first
	 * test in isTrustedCertificate.
	 */
	private static final X500Name ISSUER_NAME;
	
	static {
		// Registered during class initialization so the "SC" provider name used for the key store
		// type, digest, signer and converter resolves before any instance is built.
		Security.addProvider(new BouncyCastleProvider());
		
		X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
		nameBuilder.addRDN(BCStyle.CN, "Example AppGuard 2.0");
		nameBuilder.addRDN(BCStyle.O, "Example Corp");
		nameBuilder.addRDN(BCStyle.C, "DE");
		ISSUER_NAME = nameBuilder.build();
	}
	
	private static CertificateManager instance = null;
	
	/**
	 * Synchronized so two concurrent first calls cannot build two stores over one file; the
	 * context is only used on the first call, and later arguments are ignored.
	 */
	public static synchronized CertificateManager getInstance(Context context) {
		if (instance == null) {
			instance = new CertificateManager(context);
		}
		return instance;
	}
	
	private static final char[] EMPTY_PASSWORD = new char[0];
	
	private final KeyStore keyStore;
	private final File keyStoreFile;
	
	/**
	 * Each checked exception from opening or loading the store is rethrown as the unchecked
	 * CertificateManagerException, so getInstance declares nothing.
	 */
	private CertificateManager(Context context) {
		try {
			keyStore = KeyStore.getInstance("BKS", "SC");
			keyStoreFile = new File(context.getFilesDir(), "keystore.bks");
			loadKeyStore();
		} catch (KeyStoreException e) {
			throw new CertificateManagerException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateManagerException(e);
		} catch (NoSuchProviderException e) {
			throw new CertificateManagerException(e);
		} catch (CertificateException e) {
			throw new CertificateManagerException(e);
		} catch (IOException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	/**
	 * A missing file yields an empty store. An IOException while reading also falls back to an
	 * empty store, logging only for the wrong-version message; the unreadable contents are then
	 * replaced the next time storeKeyStore writes the file.
	 */
	private synchronized void loadKeyStore() throws IOException, NoSuchAlgorithmException, CertificateException {
		if (!keyStoreFile.exists()) {
			keyStore.load(null, EMPTY_PASSWORD);
		} else {
			FileInputStream keyStoreIn = new FileInputStream(keyStoreFile);
			try {
				keyStore.load(keyStoreIn, EMPTY_PASSWORD);
			} catch (IOException e) {
				if ("Wrong version of key store.".equals(e.getMessage())) {
					Log.e("CertificateManager", "Corrupted key store. Using empty/new key store.");
				}
				keyStore.load(null, EMPTY_PASSWORD);
			} finally {
				keyStoreIn.close();
			}
		}
	}
	
	private synchronized void storeKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		FileOutputStream keyStoreOut = new FileOutputStream(keyStoreFile);
		try {
			keyStore.store(keyStoreOut, EMPTY_PASSWORD);
		} finally {
			keyStoreOut.close();
		}
	}
	
	public SigningCredentials getOrCreateCredentials(Signature certificateSignature) {
		try {
			X509Certificate certificate = parseCertificate(certificateSignature);
			
			// Finds a stored entry whose certificate equals this one, which happens when the
			// signature is itself a certificate generated here; otherwise the alias is derived
			// from the certificate so the same foreign certificate maps to the same entry on later
			// calls.
			String alias = keyStore.getCertificateAlias(certificate);
			if (alias == null) {
				alias = buildAlias(certificate);
			}
			
			SigningCredentials credentials;
			
			// A missing alias, or one held only as a certificate entry, leads to generation, which
			// replaces any entry under that alias.
			if (keyStore.isKeyEntry(alias)) {
				Log.d("CertificateManager", "Certificate for signature " + certificateSignature + " exists.");
				credentials = loadCredentials(alias);
			} else {
				Log.d("CertificateManager", "Certificate for signature " + certificateSignature
						+ " does not exist: Generating new certificate.");
				credentials = generateCredentials(alias);
			}
			
			return credentials;
		} catch (KeyStoreException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	private X509Certificate parseCertificate(Signature certificateSignature) {
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			// Signature bytes are the DER encoding of the signing certificate, so the factory
			// decodes them directly; a malformed encoding surfaces as CertificateManagerException.
			InputStream in = new ByteArrayInputStream(certificateSignature.toByteArray());
			return (X509Certificate) certificateFactory.generateCertificate(in);
		} catch (CertificateException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	// Alias made of the encoded public key and the SHA-1 hash of the certificate's signature
	private String buildAlias(X509Certificate certificate) {
		String encodedPublicKey = encodeKey(certificate.getPublicKey());
		String signatureHash = computeSignatureHash(certificate);
		return encodedPublicKey + "#" + signatureHash;
	}
	
	private String encodeKey(PublicKey key) {
		return new String(key.getEncoded());
	}
	
	private String computeSignatureHash(X509Certificate certificate) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1", "SC");
			// Only the certificate's signature bytes are hashed, not the whole encoding; the
			// 20-byte SHA-1 digest is then decoded to text with the platform charset.
			md.update(certificate.getSignature());
			byte[] hashBytes = md.digest();
			return new String(hashBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateManagerException(e);
		} catch (NoSuchProviderException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	/**
	 * Creates a 1024-bit RSA pair and a self-signed certificate for it, stores both under the
	 * alias and persists the store before returning them. The serial comes from
	 * nextInt(Integer.MAX_VALUE), 0 to 2147483646, so adding one gives 1 to 2147483647 without
	 * overflow.
	 */
	private SigningCredentials generateCredentials(String alias) {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
			keyGen.initialize(1024);
			
			KeyPair kp = keyGen.generateKeyPair();
			PublicKey publicKey = kp.getPublic();
			PrivateKey privateKey = kp.getPrivate();
			
			// Fresh positive serial per certificate, taken from a single random int.
			BigInteger serial = BigInteger.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE) + 1);
			// Validity runs from 30 days ago to 10 years ahead. The L suffix keeps the products in
			// long arithmetic: 30 days is 2,592,000,000 ms and 10 years is 315,360,000,000 ms,
			// both past the int maximum of 2,147,483,647.
			Date from = new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 30);
			Date to = new Date(System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 365 * 10);
			// Subject equals issuer and the certificate is signed with the pair's own private key,
			// making it self-signed, which is the shape isTrustedCertificate looks for.
			X500Name subjectName = ISSUER_NAME;
			SubjectPublicKeyInfo publicKeyInfo = new SubjectPublicKeyInfo(ASN1Sequence
					.getInstance(publicKey.getEncoded()));
			
			X509v3CertificateBuilder builder = new X509v3CertificateBuilder(ISSUER_NAME, serial, from, to, subjectName,
					publicKeyInfo);
			
			ContentSigner contentSigner = new JcaContentSignerBuilder("SHA1withRSA").setProvider("SC").build(
					privateKey);
			X509CertificateHolder certHolder = builder.build(contentSigner);
			X509Certificate certificate = new JcaX509CertificateConverter().setProvider("SC").getCertificate(certHolder);
			
			// loadCredentials must pass the same alias-derived password to recover this key; the
			// chain holds just the new certificate.
			keyStore.setKeyEntry(alias, privateKey, toPasswordChars(alias), new Certificate[] { certificate });
			
			// Written right away so the entry survives a restart; if writing fails, the entry
			// stays in the in-memory store but the exception still reaches the caller.
			storeKeyStore();
			
			return new SigningCredentials(privateKey, certificate);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateManagerException(e);
		} catch (IOException e) {
			throw new CertificateManagerException(e);
		} catch (OperatorException e) {
			throw new CertificateManagerException(e);
		} catch (CertificateException e) {
			throw new CertificateManagerException(e);
		} catch (KeyStoreException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	private SigningCredentials loadCredentials(String alias) {
		try {
			X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, toPasswordChars(alias));
			return new SigningCredentials(privateKey, certificate);
		} catch (KeyStoreException e) {
			throw new CertificateManagerException(e);
		} catch (UnrecoverableKeyException e) {
			throw new CertificateManagerException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	// The alias also serves as the password of its key entry
	private char[] toPasswordChars(String string) {
		return string.toCharArray();
	}
	
	public boolean isTrustedCertificate(X509Certificate currentCertificate) {
		try {
			X500Name issuerName = new JcaX509CertificateHolder(currentCertificate).getIssuer();
			X500Name subjectName = new JcaX509CertificateHolder(currentCertificate).getSubject();
			if (!ISSUER_NAME.equals(subjectName) || !ISSUER_NAME.equals(issuerName)) {
				return false;
			}
			String alias = keyStore.getCertificateAlias(currentCertificate);
			// getCertificateAlias matches by certificate, and the alias must name a key entry, as
			// generateCredentials creates.
			return alias != null && keyStore.isKeyEntry(alias);
		} catch (CertificateEncodingException e) {
			throw new CertificateManagerException(e);
		} catch (KeyStoreException e) {
			throw new CertificateManagerException(e);
		}
	}
	
	public boolean hasTrustedSignature(Signature[] signatures) {
		// A null array counts as no trusted signature; the loop returns on the first signature
		// that passes.
		if (signatures != null) {
			for (Signature signature : signatures) {
				X509Certificate currentCertificate = toCertificate(signature);
				if (isTrustedCertificate(currentCertificate)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Any parsing failure is printed and turned into a null result rather than thrown.
	 */
	private X509Certificate toCertificate(Signature signature) {
		X509Certificate result = null;
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(signature.toByteArray());
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
			result = (X509Certificate) certificateFactory.generateCertificate(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
