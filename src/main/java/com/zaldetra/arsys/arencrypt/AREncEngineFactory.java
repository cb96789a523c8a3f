/*
 * Hands out JCE Mac and Cipher engines and reuses released ones. The encType "MacGen" gives a Mac
 * and any other type gives a Cipher. Engines are stored under a name made of the type, the
 * algorithm and the provider. getEncEngineInstance returns the most recently released engine with
 * that name, or creates a new one, and initEngine then sets it up with the key's material.
 * releaseEncEngineInstance puts the engine back under the name built from the key's own encType.
 * All callers share one instance, and its released lists are guarded by locking the map.
 */
package com.zaldetra.arsys.arencrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hands out Mac ("MacGen") and Cipher engines for keys, and takes released ones back for reuse.
 */
public class AREncEngineFactory {
	private static AREncEngineFactory instance = new AREncEngineFactory();
	/**
	 * Engine name to released engines, used as a stack: the last one released is the first handed
	 * out.
	 */
	private Map<String, List<Object>> releasedEngines = new HashMap<String, List<Object>>();

	public static AREncEngineFactory getInstance() {
		return instance;
	}

	/**
	 * A Mac uses the key's algorithm name; a Cipher its transformation, or its algorithm name
	 * where it has none.
	 */
	private String getAlgorithm(String encType, ARDataKey key) {
		if ("MacGen".equals(encType) || key.getEncXForm() == null) {
			return key.getEncAlgorithmStr();
		}
		return key.getEncXForm();
	}

	private String getEngineName(String encType, ARDataKey key) {
		// A null provider is joined as "null", so a MacGen engine for an AES key with no provider
		// is named "MacGen/AES/null".
		return encType + "/" + getAlgorithm(encType, key) + "/" + key.provider;
	}

	public Object getEncEngineInstance(String encType, ARDataKey key) throws AREncryptionException {
		String name = getEngineName(encType, key);
		synchronized (releasedEngines) {
			List<Object> engines = releasedEngines.get(name);
			if (engines != null && !engines.isEmpty()) {
				// A reused engine keeps the state its last user left, so initEngine must run
				// before it is used.
				return engines.remove(engines.size() - 1);
			}
		}
		// The lock is not held while a new engine is created.
		String algorithm = getAlgorithm(encType, key);
		try {
			if ("MacGen".equals(encType)) {
				return (key.provider == null) ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, key.provider);
			}
			return (key.provider == null) ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, key.provider);
		} catch (GeneralSecurityException e) {
			// Any failure to find the algorithm or provider is reported as 9007.
			throw new AREncryptionException(e, 9007);
		}
	}

	/**
	 * A Mac gets the key's macKey; a Cipher gets the key's mode, key and, where set, its iv.
	 */
	public void initEngine(Object engine, String encType, ARDataKey key) throws AREncryptionException {
		try {
			if ("MacGen".equals(encType)) {
				((Mac) engine).init(new SecretKeySpec(key.getMacKey(), key.getEncAlgorithmStr()));
			} else if (key.getIv() != null) {
				((Cipher) engine).init(key.getEncMode(), new SecretKeySpec(key.getKey(), key.getEncAlgorithmStr()),
						new IvParameterSpec(key.getIv()));
			} else {
				((Cipher) engine).init(key.getEncMode(), new SecretKeySpec(key.getKey(), key.getEncAlgorithmStr()));
			}
		} catch (GeneralSecurityException e) {
			throw new AREncryptionException(e, 9007);
		}
	}

	public void releaseEncEngineInstance(ARDataKey key, Object engine) {
		// The name uses the key's own encType, so an engine is only found again when that matches
		// the type it was fetched with.
		String name = getEngineName(key.getEncType(), key);
		synchronized (releasedEngines) {
			List<Object> engines = releasedEngines.get(name);
			if (engines == null) {
				engines = new ArrayList<Object>();
				releasedEngines.put(name, engines);
			}
			// Released engines are kept without limit.
			engines.add(engine);
		}
	}
}
