/*
 * Validates XML documents against an XML Schema whose file path comes from the application
 * settings. The static getXPDMXMLSchema loads that schema lazily on its first call and caches the
 * outcome, including a failed or disabled load, so later calls return the same result without
 * retrying. The static validateXPDMXML methods wrap a file or Source in an XmlValidator built on
 * the cached schema, and report every document as valid when no schema is available. Each validate
 * call gathers warnings, errors and fatal errors through a private handler whose flag decides the
 * result.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class XmlValidator
{
	private static final Logger LOG = LogManager.getLogger(XmlValidator.class);

	/**
	 * Cached schema, loaded only once on the first request (state tracked by isInitialized).
	 */
	private static Schema xpdmXmlSchema;
	/**
	 * Separates "not yet tried" from "tried and got null", so a missing or unparseable schema is
	 * not reloaded on every call.
	 */
	private static boolean isInitialized = false;


	private final Schema schema;

	public XmlValidator(final Schema pSchema)
	{
		schema = pSchema;
	}

	public static Schema getXPDMXMLSchema()
	{
		// Example: an empty schema path logs once that validation is disabled, sets isInitialized
		// and returns null; every later call skips straight to returning null.
		if (xpdmXmlSchema == null && !isInitialized)
		{
			final String pSchema = Settings.get().getEnovia().getSchemaPath();
			if (!StringUtil.isNullOrEmpty(pSchema))
			{
				final File lFile = new File(pSchema);
				if (lFile.isFile())
				{
					final SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
					try
					{
						LOG.debug("preparing for XPDMXML validation...");
						xpdmXmlSchema = sf.newSchema(new StreamSource[] { new StreamSource(lFile) });
					}
					catch (final SAXException e)
					{
						LOG.warn(String.format("XPDMXML schema at '%s' not parseable - written xml can not be veryfied", lFile.getAbsolutePath()), e);
					}
				}
				else
				{
					LOG.info(String.format("XPDMXML schema not found at '%s' - written xml can not be veryfied", lFile.getAbsolutePath()));
				}
			}
			else
			{
				LOG.info("XPDMXML schema validation disabled");
			}
			isInitialized = true;
		}
		return xpdmXmlSchema;
	}

	public boolean validate(final Source pSrc, final String... pEntityIds)
	{
		boolean lValid = false;
		// With no schema this instance method returns false, unlike the static validateXPDMXML,
		// which treats a missing schema as valid.
		if (schema != null)
		{
			LOG.trace("XPDMXML validation...");
			final ValidationErrorHandler vh = new ValidationErrorHandler();
			try
			{
				Validator lValidator;

				lValidator = schema.newValidator();

				// block external DTDs and schemas referenced from the validated document
				try
				{
					lValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					lValidator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				}
				catch (final SAXException ex)
				{
					// An unsupported property does not stop validation; it only proceeds without
					// the restriction.
					LOG.debug("external access restriction not supported by validator", ex);
				}

				lValidator.setErrorHandler(vh);

				lValidator.validate(pSrc);
			}
			catch (final org.xml.sax.SAXException ex)
			{
				LOG.warn("error while validating xml [" + joinIds(pEntityIds) + "]", ex);
			}
			catch (final IOException ex)
			{
				LOG.warn("could not open file - xml [" + joinIds(pEntityIds) + "] can not be veryfied", ex);
			}
			// The result is the handler's flag, which any warning, error or fatal error reported
			// to it sets to false.
			lValid = vh.isValid;
		}
		return lValid;
	}

	private static String joinIds(final String... pEntityIds)
	{
		// An explicitly passed null array yields an empty string, so the log message still builds.
		return pEntityIds == null ? "" : String.join(", ", pEntityIds);
	}

	private static class ValidationErrorHandler implements org.xml.sax.ErrorHandler
	{
		/**
		 * Starts true and only ever turns false, so each validate call creates a fresh handler.
		 */
		private boolean isValid = true;

		public ValidationErrorHandler()
		{}
		
		@Override
		public void warning(final org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
		{
			// Warnings count as failures too, not only errors.
			isValid = false;
			LOG.warn(String.format("warning - %s - %s", e.getLineNumber(), e.getMessage()));
		}

		@Override
		public void error(final org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
		{
			isValid = false;
			LOG.warn(String.format("error - %s - %s", e.getLineNumber(), e.getMessage()));
		}

		@Override
		public void fatalError(final org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException
		{
			isValid = false;
			LOG.warn(String.format("fatal - %s - %s", e.getLineNumber(), e.getMessage()));
		}
	}

	public static boolean validateXPDMXML(final File pFile)
	{
		// Try-with-resources closes the stream after validation returns, and the absolute path is
		// passed as the entity id for log messages.
		try (final FileInputStream lFis = new FileInputStream(pFile);)
		{
			return validateXPDMXML(new StreamSource(lFis), pFile.getAbsolutePath());
		}
		catch (final IOException ie_main)
		{
			// Any IOException from opening or closing the stream is logged as a missing file and
			// treated as invalid.
			LOG.warn("no such file to validate '" + pFile + "'", ie_main);
			return false;
		}
	}

	public static boolean validateXPDMXML(final Source pSrc, final String... pEntityIds)
	{
		boolean lValid = false;
		final Schema lXPDMXMLSChema = getXPDMXMLSchema();
		if (lXPDMXMLSChema == null)
		{
			// A missing, unparseable or disabled schema means no check is possible, so the
			// document passes.
			lValid = true;
		}
		else
		{
			final XmlValidator lValidator = new XmlValidator(lXPDMXMLSChema);
			if (lValidator.validate(pSrc, pEntityIds))
			{
				lValid = true;
			}
		}
		return lValid;
	}
}
