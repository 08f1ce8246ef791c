/*
 * Encrypts and decrypts strings with a symmetric key kept in a file, handing the actual work to
 * XmlEncryption. createKey generates a key for the configured algorithm and writes its encoded
 * bytes to the encryption key file. encrypt and dencrypt each load a key from their own key file
 * through a static per-file cache, check that a Cipher exists for the algorithm, then build an
 * XmlEncryption set up with that key. Key handling failures are logged rather than thrown and show
 * up as a null result.
 */
package com.caltelix.xci.commons.encryption;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Encryptor {
	private static final Logger logger = LogManager.getLogger(Encryptor.class);
	
	private String encryptionKeyFile = null;
	private String decryptionKeyFile = null;
    private String algorithm = "DESede";
    private String encId = null;
    /**
     * Shared by all instances and keyed by file path only, so a later load of the same path skips
     * reading the file.
     */
    private static java.util.Hashtable<String, Key> keyCache = new java.util.Hashtable<String, Key>();
    
    public void setEncryptionKeyFile(String fileName){
    	this.encryptionKeyFile = fileName;
    }
    
    public void setDecryptionKeyFile(String fileName){
    	this.decryptionKeyFile = fileName;
    }
    
    public void setEncID(String encId){
    	this.encId = encId;
    }
       
    public void setAlgo(String algo){
    	algorithm = algo;
    }
    
    private synchronized void saveKey(Key key){
    	try {
    		//write the key to file
    		FileOutputStream kfos = new FileOutputStream(encryptionKeyFile);
    		kfos.write(key.getEncoded());
    		kfos.close();
    		// Drops any cached key for this path so the next loadKey reads the newly written
    		// bytes.
    		keyCache.remove(encryptionKeyFile);
    	}catch (Exception e){
    		logger.warn("Unable to save the encryption key.");
    	}
    }
    
    public void createKey(){
    	Key key = null;
    	try {
            KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
            key = keyGen.generateKey();
            saveKey(key);
   		} catch (Exception e) {
			logger.warn(e.getMessage(), e);
		}   
    }
    
    private synchronized Key loadKey(String keyFileName){
    	Key key = null;
    	
    	//look into the cache
    	if ( (keyFileName != null) && (keyCache.containsKey(keyFileName))){
    		key = keyCache.get(keyFileName);
    	}else {
    		try {
    			//read the key from file
    			FileInputStream kfis = new FileInputStream(keyFileName);
    			byte []  keyData = new byte[kfis.available()];
    			kfis.read(keyData);
    			kfis.close();
    			try {
    				//generate the key from encoded data=keyData
    			    if ("DESede".equalsIgnoreCase(algorithm)) {
    			        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
    			        DESedeKeySpec keySpec = new DESedeKeySpec(keyData);
    			        key = keyFactory.generateSecret(keySpec);
    			    } else {
    			        key = new SecretKeySpec(keyData, algorithm);
    			    }
    			    // Only a key that was built successfully is cached, so a failed read is tried
    			    // again on the next call.
    			    keyCache.put(keyFileName, key);
    			    
    			}catch (Exception e){
    			    logger.warn("Unable to generate/set the decryption key.", e);
    			}
    		}catch (Exception e){
    		    logger.warn("Unable to set the decryption key.", e);
    		}
    	}
    	return key;
    }
    
    private void validateAlgorithm() throws NoSuchAlgorithmException, NoSuchPaddingException{
    	// Throws for an algorithm no provider supports, so that error reaches the caller of
    	// encrypt or dencrypt instead of being logged.
    	Cipher.getInstance(algorithm);
    }
    
    private XmlEncryption createXmlEncryption(Key key){
    	XmlEncryption xmlEcrypt = null;
    	
    	try {
    		xmlEcrypt = new XmlEncryption();
    		xmlEcrypt.setEncKey(key);
    		xmlEcrypt.setAlgoName(algorithm);
    		xmlEcrypt.setKeyName(encryptionKeyFile);
    		xmlEcrypt.setEncId(encId);
    	} catch (Exception e) {
    		logger.warn(e.getMessage(), e);
    	}   
    	return xmlEcrypt;
    }
        
    public String encrypt(String data) throws NoSuchAlgorithmException, NoSuchPaddingException {
		String encryptedData = null;
		
		//encrypt the data
		if (encryptionKeyFile != null){
			Key key = loadKey(encryptionKeyFile);
			if (key != null){
				validateAlgorithm();
				XmlEncryption xmlEcrypt = createXmlEncryption(key);
				if (xmlEcrypt != null) {
					encryptedData = xmlEcrypt.getEncryptedData(data);
				}
			}
		}

		// Null when no encryption key file is set or its key could not be loaded.
		return encryptedData;
	}

	/**
	 * Decrypts with the given algorithm and key file.
	 */
	public static String decrypt(String encryptedData, String algo, String keyFile)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		// A fresh instance means no encryption key file or ID is set; only the algorithm and the
		// decryption key file are.
		Encryptor encryptor = new Encryptor();
		encryptor.setAlgo(algo);
		encryptor.setDecryptionKeyFile(keyFile);
		return encryptor.dencrypt(encryptedData);
	}

	public String dencrypt(String encryptedData) throws NoSuchAlgorithmException, NoSuchPaddingException {
		String decryptedData = null;

		if (decryptionKeyFile != null){
			Key key = loadKey(decryptionKeyFile);
			if (key != null){
				validateAlgorithm();
				XmlEncryption xmlEcrypt = createXmlEncryption(key);
				if (xmlEcrypt != null) {
					decryptedData = xmlEcrypt.getDecryptedElement(encryptedData, key);
				}
			}
		}
		return decryptedData;
	}
}
