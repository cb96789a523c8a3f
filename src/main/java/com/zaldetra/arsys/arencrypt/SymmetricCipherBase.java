/*
 * Shared encryption and decryption steps for symmetric ciphers, using engines borrowed from
 * AREncEngineFactory and released in finally blocks. encryptData encrypts the data and an HMAC of
 * it with one cipher and appends the two, Base64-encoding the result if asked. decryptData
 * reverses this and rejects the data when the recomputed HMAC differs. Other helpers frame
 * plaintext with optional random leading bytes and a trailing 4-byte length. They also wrap or
 * unwrap a buffer with DES under a fresh random key appended to the output.
 */
package com.zaldetra.arsys.arencrypt;

import com.zaldetra.arsys.utils.LogBytes;
import com.zaldetra.arsys.utils.StringByteUtil;
import org.apache.commons.codec.binary.Base64;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import org.apache.log4j.Logger;

abstract class SymmetricCipherBase extends EvpEncryptionBase
{		
	/**
	 * Set only by the two-argument constructor; when true, encryptData Base64-encodes its output
	 * and decryptData decodes its input first.
	 */
	private transient boolean base64HandlingNeeded = false;
	private static Base64 base64 = new Base64();
	private static Logger logger = Logger.getLogger(SymmetricCipherBase.class);
	/**
	 * Guards every hex dump of data, keys and MACs in this class.
	 */
	protected boolean logFlag = false;
	
	protected abstract boolean isDebugEnabled();
	
	protected SymmetricCipherBase(boolean debug)
	{
		setLogFlag(debug);
	}
	
	protected SymmetricCipherBase(boolean base64EncodeNeeded, boolean debug)
	{
		base64HandlingNeeded = base64EncodeNeeded;
		setLogFlag(debug);
	}
	
	protected boolean setLogFlag(boolean debug)
	{
		 // Debug output needs both the caller's request and the subclass reporting debug as
		 // enabled.
		 logFlag = debug && isDebugEnabled();
		 return logFlag;
	}
	
	protected byte[] decryptData(ARDataKey dataKey,
								byte[] encryptedData)
	throws AREncryptionException
	{
		byte[] from;
		// Decoding comes first because encryptData encodes last.
		if (base64HandlingNeeded) {
			from = base64Decode(encryptedData);
		}
		else {
			from = encryptedData;
		}
		return decryptBuffer(dataKey, from);
	}
	
	protected byte[] encryptData(ARDataKey dataKey,
								 byte[] dataToEncrypt)
	throws AREncryptionException
	{
		if(logFlag)
			LogBytes.printByteArrayAsHex(dataToEncrypt, "SymmetricCipherBase.encryptData- org data");
 		byte[] from = encryptBuffer(dataKey, dataToEncrypt);
		byte[] rst;
		if (base64HandlingNeeded) {
			rst = base64Encode(from);
		} 
		else {
			rst = from;
		}		
		return rst;
	}
	
	protected byte[] encryptBuffer(ARDataKey dataKey, byte[] data)
	throws AREncryptionException
	{
		// The MAC uses its own key object: HmacSHA1 for FIPS algorithms, otherwise HmacMD5, keyed
		// with the data key's MAC key and mask flag.
		ARDataKey encMacKey = new ARDataKey();
		encMacKey.setEncMode(1);
		encMacKey.setEncAlgorithmStr(dataKey.isFIPSAlg() ? "HmacSHA1" : "HmacMD5");
		encMacKey.setEncType("MacGen");
		encMacKey.setMacKey(dataKey.getMacKey());
		encMacKey.setMacMasked(dataKey.isMacMasked());
		
		// A provider is picked from the JCE table only for a valid algorithm number, indexed by
		// that number minus one; otherwise none is set here.
		if(dataKey.checkValidEncAlgorithm(dataKey.getEncAlgorithm()))
			encMacKey.setProvider(ARCryptoConstants.ENC_CIPHER_PROVIDERS[ARCryptoConstants.JCE_PROVIDER_IDX][dataKey.getEncAlgorithm()-1]);
		
		// The MAC covers the plaintext, not the ciphertext.
		byte [] macVerifier = genMessageMAC(encMacKey, data);
		if(logFlag)
			LogBytes.printByteArrayAsHex(macVerifier, "SymmetricCipherBase.EncryptData- macVerifier");
		
		dataKey.setEncMode(1);
		byte[] encryptedCipher;
		byte[] encryptedMacVerifier;
		// One cipher instance encrypts the data and then the MAC; decryptBuffer decrypts the two
		// parts in the same order with one instance.
		Cipher cipher = (Cipher) AREncEngineFactory.getInstance().getEncEngineInstance(dataKey.getEncType(), dataKey);
		try {
			AREncEngineFactory.getInstance().initEngine(cipher, dataKey.getEncType(), dataKey);
			encryptedCipher = evpEncryptDecrypt(cipher, data);		
			// Reset cipher engine to the initialized state so it can be used again for next round. 
			if(ARCryptoConstants.OTHER_PROVIDERS[ARCryptoConstants.RSA_JSAFE_PROVIDER_IDX].equals(dataKey.provider) 
					&& dataKey.getEncAlgorithm() == 3){
				AREncEngineFactory.getInstance().initEngine(cipher, dataKey.getEncType(), dataKey);
			}
			// The result is laid out as [encrypted data][encrypted MAC].
			encryptedMacVerifier = evpEncryptDecrypt(cipher, macVerifier);
		} finally {
			AREncEngineFactory.getInstance().releaseEncEngineInstance(dataKey, cipher);
		}
		byte[] rst = StringByteUtil.concatenateByteArrays(encryptedCipher, encryptedMacVerifier);
		if(logFlag){
			LogBytes.printByteArrayAsHex(encryptedCipher, "SymmetricCipherBase.EncryptData- encryptedCiper");
			LogBytes.printByteArrayAsHex(encryptedMacVerifier, "SymmetricCipherBase.EncryptData- encryptedMacVerifier");
			LogBytes.printByteArrayAsHex(rst, "SymmetricCipherBase.EncryptData- encryptedData");
		}
		return rst;
	}
	
	protected byte[] decryptBuffer(ARDataKey dataKey, byte[] data)
	throws AREncryptionException
	{
		byte[] rst = new byte[0];
		if (data == null) {
			return rst;
		}
		
		int encBlockInfoSize = dataKey.getEncBlockInfoSize();
		dataKey.setEncMode(2);
		
		byte[] encryptedTextToDecrypt = null;
		byte[] encryptedVerifierToDecrypt = null;
		byte[] decryptedMacVerifierToCheck = null;
		byte[] macVerifier = null;
		Cipher cipher = (Cipher) AREncEngineFactory.getInstance().getEncEngineInstance(dataKey.getEncType(), dataKey);
		try {
			AREncEngineFactory.getInstance().initEngine(cipher, dataKey.getEncType(), dataKey);
			int blocksize = cipher.getBlockSize();
			int verifierLen;
			if(blocksize > 1){
				// Rounds encBlockInfoSize up to whole blocks, adding a full block when it is
				// already a multiple: 20 with 16-byte blocks gives 1*16+16 = 32, and 16 with
				// 8-byte blocks gives 2*8+8 = 24. Ciphers reporting a block size of 1 or 0 use the
				// size as it is.
				verifierLen = encBlockInfoSize/blocksize * blocksize + blocksize;
			}
			else{ 
				verifierLen = encBlockInfoSize;
			}
			int len = data.length - verifierLen; 
			// Input no longer than the MAC trailer leaves no ciphertext, so it is rejected with
			// code 9004.
			if(len <= 0){
				throw new AREncryptionException(new InvalidParameterException("Wrong encrypted data bytes to decrypt."), 9004);
			}
			encryptedTextToDecrypt = StringByteUtil.getByteArrays(data, 0, data.length - verifierLen);
			encryptedVerifierToDecrypt = StringByteUtil.getByteArrays(data, data.length - verifierLen, verifierLen);
			//decrypt mesageText
			rst = evpEncryptDecrypt(cipher, encryptedTextToDecrypt);
			// Reset cipher engine to the initialized state so it can be used again for next round. 
			if(ARCryptoConstants.OTHER_PROVIDERS[ARCryptoConstants.RSA_JSAFE_PROVIDER_IDX].equals(dataKey.provider) 
					&& dataKey.getEncAlgorithm() == 3){
				AREncEngineFactory.getInstance().initEngine(cipher, dataKey.getEncType(), dataKey);
			}
			// The trailer decrypts to the sender's MAC; the local MAC is then recomputed over the
			// decrypted plaintext with a key built as in encryptBuffer.
			decryptedMacVerifierToCheck = evpEncryptDecrypt(cipher, encryptedVerifierToDecrypt);
			ARDataKey encMacKey = new ARDataKey();
			encMacKey.setEncMode(2);
			encMacKey.setEncAlgorithmStr(dataKey.isFIPSAlg() ? "HmacSHA1"
							: "HmacMD5");
			encMacKey.setEncType("MacGen");
			encMacKey.setMacKey(dataKey.getMacKey());
			encMacKey.setMacMasked(dataKey.isMacMasked());
			if (dataKey.checkValidEncAlgorithm(dataKey.getEncAlgorithm()))
				encMacKey.setProvider(ARCryptoConstants.ENC_CIPHER_PROVIDERS[ARCryptoConstants.JCE_PROVIDER_IDX][dataKey.getEncAlgorithm() - 1]);
			macVerifier = genMessageMAC(encMacKey, rst);
		} finally {
			AREncEngineFactory.getInstance().releaseEncEngineInstance(dataKey, cipher);
		}		
		if(logFlag){			
			LogBytes.printByteArrayAsHex(encryptedTextToDecrypt, "SymmetricCipherBase.DecryptData- encryptedText-ToDecrypt");
			LogBytes.printByteArrayAsHex(encryptedVerifierToDecrypt, "SymmetricCipherBase.DecryptData- encryptedVerifier-ToDecrypt");
			LogBytes.printByteArrayAsHex(rst, "SymmetricCipherBase.DecryptText before unxdr len : " + rst.length);
			LogBytes.printByteArrayAsHex(decryptedMacVerifierToCheck, "remote macVerifier len : " + decryptedMacVerifierToCheck.length);
			LogBytes.printByteArrayAsHex(macVerifier, "local macVerifier len : " + macVerifier.length);
			// This comparison only feeds the debug message; the check below decides.
			boolean expected = Arrays.equals(macVerifier, decryptedMacVerifierToCheck);
			logger.debug("Decrypted and regenerate local MacVerifier compare with remote one for alg="+dataKey.getEncAlgorithm()+  " " + (expected ? "SUCCEEDED!" : "FAILED!"));
		}
		// On a mismatch the decrypted bytes are never returned.
		if(!MessageDigest.isEqual(macVerifier, decryptedMacVerifierToCheck)){
			throw new AREncryptionException(new InvalidParameterException("Message verification failed for decrypted data."), 9004);
		}
		return rst;
	}
	
	protected byte[] setUpActualEncryptBuffer(byte[] plainText, int leadPaddingSize)
	{
		byte[] encryptFrom = null;
		// Layout: [random leading bytes][plaintext][plaintext length, 4 bytes little-endian].
		// getPlainText reads it from the end, so the leading bytes need no length of their own.
		if(leadPaddingSize > 0){
			byte[] leadPadding = StringByteUtil.generateRandomBytes(leadPaddingSize);
			encryptFrom = StringByteUtil.concatenateByteArrays(leadPadding, plainText, getEndingBytes(plainText));
		}
		else{
			encryptFrom = StringByteUtil.concatenateByteArrays(plainText, getEndingBytes(plainText));
		}
		return encryptFrom;		
	}
	
	protected byte[] getPlainText(byte[] decryptedBuffer) throws AREncryptionException
	{
		int len = getDataLen(decryptedBuffer);
		// The stored length must fit in front of the 4-byte trailer, or code 9014 is thrown; a
		// 20-byte buffer whose trailer says 10 yields bytes 6 to 15, skipping 6 leading bytes.
		if(len + 4 > decryptedBuffer.length )
			throw new AREncryptionException(new InvalidParameterException("Encoded buffer size wrong"), 9014); 
		byte[] orgData = StringByteUtil.getByteArrays(decryptedBuffer, decryptedBuffer.length - len - 4, len);
		if(logFlag)
			LogBytes.printByteArrayAsHex(orgData, "SymmetricCipherBase.unsaltData org data");
		return orgData;
	}
	
	protected byte[] saltData(byte[] encryptFrom) throws AREncryptionException
	{
		// A new 8-byte random key is made on each call and appended unchanged after the DES/CBC
		// output, so unsaltData can take it from the last 8 bytes; the IV comes from getSaltIv.
		ARDataKey encKey = new ARDataKey();
		encKey.setEncMode(1);
		encKey.setEncAlgorithmStr("DES");
		encKey.setEncType("Salt");
		encKey.setEncXForm("DES/CBC/PKCS5Padding");
		encKey.setKey(getSaltDataKey());
		setSaltDataKeySize(encKey);
		encKey.setIv(getSaltIv());
		encKey.setSaltIv(getSaltIv());
		encKey.setSaltIvMasked(isSaltIvMasked());
		byte[] saltedData = new byte[0];
		Cipher cipher = (Cipher) AREncEngineFactory.getInstance().getEncEngineInstance(encKey.getEncType(), encKey);
		try {
			AREncEngineFactory.getInstance().initEngine(cipher, encKey.getEncType(), encKey);
			byte[] saltedBuffer = evpEncryptDecrypt(cipher, encryptFrom);
			saltedData = StringByteUtil.concatenateByteArrays(saltedBuffer, encKey.getKey()); 						
		} finally {
			AREncEngineFactory.getInstance().releaseEncEngineInstance(encKey, cipher);
		}
		return saltedData;
	}
	
	protected boolean isSaltIvMasked(){
		return false;
	}
	
	protected void setSaltDataKeySize(AREncKeyBase encKey){
		// 56 bits, the effective DES key length; subclasses may override this.
		encKey.setKeySize(56);
	}
	
	protected byte[] unsaltData(byte[] fromBuf) throws AREncryptionException
	{
		if(fromBuf == null ) throw new AREncryptionException(9015);
		// The last 8 bytes are the key saltData appended; everything before them is the DES
		// ciphertext.
		int saltedBufLen = fromBuf.length - 8;
		byte[] encryptedSaltedData = StringByteUtil.getByteArrays(fromBuf, 0, saltedBufLen);
		byte[] keyForSaltingData = StringByteUtil.getByteArrays(fromBuf, saltedBufLen, 8);
		if(logFlag)
			LogBytes.printByteArrayAsHex(keyForSaltingData, "SymmetricCipherBase.unsaltData got keyForSaltingData from encrypted buffer");
		ARDataKey encKey = new ARDataKey();
		encKey.setEncMode(2);
		encKey.setEncAlgorithmStr("DES");
		encKey.setEncType("Salt");
		encKey.setEncXForm("DES/CBC/PKCS5Padding");
		encKey.setKey(keyForSaltingData);
		setSaltDataKeySize(encKey);
		encKey.setIv(getSaltIv());
		encKey.setSaltIv(getSaltIv());
		encKey.setSaltIvMasked(isSaltIvMasked()); 		
		if(logFlag)
			LogBytes.printByteArrayAsHex(encryptedSaltedData, "SymmetricCipherBase.unsaltData buffer to decrypt using saltKey");
		byte[] unsaltedBuffer;
		Cipher cipher = (Cipher) AREncEngineFactory.getInstance().getEncEngineInstance(encKey.getEncType(), encKey);
		try{
			AREncEngineFactory.getInstance().initEngine(cipher, encKey.getEncType(), encKey);
			unsaltedBuffer = evpEncryptDecrypt(cipher, encryptedSaltedData);
		}finally {
			AREncEngineFactory.getInstance().releaseEncEngineInstance(encKey, cipher);
		}
		if(logFlag)
			LogBytes.printByteArrayAsHex(unsaltedBuffer, "SymmetricCipherBase.unsaltData decrypted unsaltedBuffer with padding");
		return unsaltedBuffer;
	}
	
	protected byte[] getSaltIv(){
		return ARKeyMask.getMaskedKeyBytes(0, ARKeyMask.Idx.S, false);
	}
	
	private byte[] genMessageMAC(ARDataKey encDataKey, byte[] dataBytes) throws AREncryptionException
	{
		byte[] macbytes;
		try {			
			Mac mac = (Mac)AREncEngineFactory.getInstance().getEncEngineInstance("MacGen",	encDataKey);
			try {
				AREncEngineFactory.getInstance().initEngine(mac, "MacGen", encDataKey);
				macbytes = mac.doFinal(dataBytes);
			}finally {
				AREncEngineFactory.getInstance().releaseEncEngineInstance(encDataKey, mac);
			}							
		}
		catch(Exception e){
		    // An AREncryptionException from the factory passes through unchanged; any other
		    // failure is wrapped with code 9007.
		    if(e instanceof AREncryptionException)
		    	throw (AREncryptionException)e;
		    throw new AREncryptionException(e, 9007);
		}
		return macbytes;
	}
	
	// random bytes are used as the DES salting key
	private byte[] getSaltDataKey(){
		return StringByteUtil.generateRandomBytes(8);
	}
	
	/**
	 * No padding is used; always returns 0.
	 */
	protected int getPadSize(int plainTextBufLen)
	{ 
		return 0;
	} 
	
	private int getDataLen(byte[] unsaltedBuffer){
		byte[] padlen = StringByteUtil.getByteArrays(unsaltedBuffer, unsaltedBuffer.length - 4, 4);
		// Little-endian: trailer bytes 0x0A 0x00 0x00 0x00 give 10.
		int len = (padlen[0] & 0x000000FF) + ((padlen[1] & 0x000000FF)<<8) + ((padlen[2] & 0x000000FF)<<16) + ((padlen[3] & 0x000000FF)<<24);
		return len;
	}
	
	private byte[] getEndingBytes(byte[] org)
	{
		// Least significant byte first, matching getDataLen; a length of 300 becomes 0x2C 0x01
		// 0x00 0x00.
		byte[] ending = new byte[]{
			(byte)(org.length & 0x000000FF),
			(byte)((org.length & 0x0000FF00)>>8),
			(byte)((org.length & 0x00FF0000)>>16),
			(byte)((org.length & 0xFF000000)>>24)			
		};
		return ending;
	}
	
	private byte[] base64Encode(byte[] fromBytes)
	{
		// Null input yields an empty array rather than an exception.
		byte[] rst = new byte[0];
		if (fromBytes != null) {
			rst = base64.encode(fromBytes);
		}
		return rst;
	}
	
	private byte[] base64Decode(byte[] fromBytes)
	{
		// Null input yields an empty array, as in base64Encode.
		byte[] rst = new byte[0];
		if (fromBytes != null) {
			rst = base64.decode(fromBytes);
		}
		return rst;
	}
}
