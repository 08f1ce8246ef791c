/*
 * Encrypts text with the key and JCE algorithm name set through the setters, using a fresh random
 * initialization vector on each call. It builds the EncryptedData document from an
 * EncryptionMethod element and a CipherData element, each made in its own document and then
 * imported. Decryption parses such a document, splits the vector off the CipherValue bytes and
 * decrypts the rest with the key passed in. Both directions read algoName, so it must be set
 * before either call, and the same name must be used for both.
 */
package com.caltelix.xci.commons.encryption;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Encrypts a text into an EncryptedData element of the XML encryption Specification (CBC mode,
 * the initialization vector ahead of the cipher text in CipherValue) and decrypts it again.
 */
public class XmlEncryption {
	/**
	 * Written as the Type attribute, which marks the encrypted data as element content.
	 */
	private static final String XMLENC_CONTENT = "http://www.w3.org/2001/04/xmlenc#Content";

	private Key encKey;
	/**
	 * A JCE cipher name such as DESede or AES. "/CBC/PKCS5Padding" is appended to it, and any name
	 * other than DESede is announced as AES-128 in the EncryptionMethod.
	 */
	private String algoName;
	private String keyName;
	private String encId;

	public void setEncKey(Key key) {
		this.encKey = key;
	}

	public void setAlgoName(String algoName) {
		this.algoName = algoName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setEncId(String encId) {
		this.encId = encId;
	}

	/**
	 * @param data text to encrypt
	 * @return the EncryptedData element as text, or null when encryption fails
	 */
	public String getEncryptedData(String data) {
		try {
			Cipher cipher = Cipher.getInstance(algoName + "/CBC/PKCS5Padding");
			// The vector is one block long: 16 bytes for AES, 8 for DESede.
			byte[] iv = new byte[cipher.getBlockSize()];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, encKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			// CipherValue holds the vector followed by the cipher text. For 5 UTF-8 bytes under
			// AES this is 16 + 16 = 32 bytes, or 44 Base64 characters.
			byte[] value = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, value, iv.length, encrypted.length);

			Document doc = newDocument();
			Element encData = doc.createElement("EncryptedData");
			if (encId != null) {
				encData.setAttribute("Id", encId);
			}
			encData.setAttribute("Type", XMLENC_CONTENT);
			doc.appendChild(encData);

			EncryptionMethod method = new EncryptionMethod(newDocument());
			method.setAlgorithm("DESede".equals(algoName) ? AlgoNames.TRIPLEDES : AlgoNames.AES128);
			// importNode is needed because a DOM node cannot be appended to a document other than
			// the one that created it.
			encData.appendChild(doc.importNode(method.getEncMethod().getDocumentElement(), true));
			if (keyName != null) {
				Element keyInfo = doc.createElement("KeyInfo");
				Element keyNameElement = doc.createElement("KeyName");
				keyNameElement.setTextContent(keyName);
				keyInfo.appendChild(keyNameElement);
				encData.appendChild(keyInfo);
			}
			CipherData cipherData = new CipherData(newDocument());
			cipherData.setValue(Base64.getEncoder().encodeToString(value));
			encData.appendChild(doc.importNode(cipherData.getCipherData().getDocumentElement(), true));

			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException("encryption failed: " + e.getMessage(), e);
		}
	}

	/**
	 * @param encryptedData an EncryptedData element as text
	 * @param key           the key it was encrypted with
	 * @return the decrypted text
	 */
	public String getDecryptedElement(String encryptedData, Key key) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(encryptedData.trim())));
			// Only the first CipherValue in the document is read. If there is none, item(0) is
			// null, and the resulting exception is reported as an IllegalArgumentException.
			String cipherValue = doc.getElementsByTagName("CipherValue").item(0).getTextContent();
			byte[] value = Base64.getDecoder().decode(cipherValue.trim());
			Cipher cipher = Cipher.getInstance(algoName + "/CBC/PKCS5Padding");
			int ivLength = cipher.getBlockSize();
			// The first block-size bytes are the vector; the bytes after them are decrypted.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(value, 0, ivLength));
			return new String(cipher.doFinal(value, ivLength, value.length - ivLength), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("decryption failed: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new IllegalArgumentException("no EncryptedData element: " + e.getMessage(), e);
		}
	}

	private static Document newDocument() throws javax.xml.parsers.ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}
}
