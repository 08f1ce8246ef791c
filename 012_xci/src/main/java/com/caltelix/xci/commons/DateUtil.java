package com.caltelix.xci.commons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Date helpers; every formatter is created per call because SimpleDateFormat is not thread-safe,
 * so none is cached in a field.
 */
public class DateUtil {
	private static final Logger LOG = LogManager.getLogger(DateUtil.class);

	private static final String UTC_TIMEZONE = "UTC";

	/*
	 * DateFormat reference:
	 * 
	 * y = year M = month d = day h = hour am/pm (1-12) H = hour (0-23) m =
	 * minute s = second S = millisecond z = time zone ('z' = 'GMT-08:00')
	 * textual Z = time zone ('Z' = '-0800') RFC 822 X = time zone ('-08:00')
	 * ISO 8601
	 */
	public static final String DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSSX";
	/**
	 * Single 'S' reads any number of fraction digits as a plain millisecond count, so ".5" parses
	 * as 5 ms, not 500 ms.
	 */
	public static final String DATE_FORMAT_UTC_ENOVIA = "yyyy-MM-dd'T'HH:mm:ss.SX";
	public static final String DATE_FORMAT_ARAS = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * 12-hour clock with AM/PM marker; parsed with Locale.US so the marker must be English.
	 */
	private static final String DATE_FORMAT_REST_ENOVIA = "M/d/yyyy h:mm:ss a";
	private static final String DATE_FORMAT_REST_ENOVIA_2 = "yyyy MMM d H:mm:ss";

	/**
	 * convert date to string formated according to the given DateFormat
	 * 
	 * @param xmlDate
	 *            Calendar to convert, or null to use the current time
	 * @param format
	 *            DateFormat to format
	 * @return String with formatted date
	 */
	public String getDateString(Calendar xmlDate, DateFormat format) {
		Date date;
		if (xmlDate != null) {
			date = xmlDate.getTime();
		} else {
			date = new Date();
			LOG.info("no date given - using current time");
		}

		return format.format(date);
	}

	/**
	 * convert date to UTC time string
	 * 
	 * @param xmlDate
	 *            Calendar to convert, or null to use the current time
	 * @return String with UTC date
	 */
	public String getUTCDateString(Calendar xmlDate) {
		// Setup UTC date representation
		SimpleDateFormat df_US_UTC = new SimpleDateFormat(DATE_FORMAT_UTC,
				Locale.US);
		df_US_UTC.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));

		return getDateString(xmlDate, df_US_UTC);
	}

	/**
	 * Parses with Locale.US in the JVM default time zone unless the pattern carries a zone field.
	 */
	public Date parseDate(String pattern, String dateString)
			throws ParseException {
		DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.parse(dateString);
	}

	public Date parseDate(String dateString) {
		return parseDateWithDefault(dateString, null);
	}

	/**
	 * Returns defaultDate, which may be null, when the string is null, blank or matches none of
	 * the patterns.
	 */
	public Date parseDateWithDefault(String dateString, Date defaultDate) {
		Date date = defaultDate;

		// reject empty/blank Strings
		if (StringUtil.isNullOrEmpty(dateString)) {
			LOG.debug("empty date string not parseable - using '" + defaultDate
					+ "'");
		} else {
			// Setup UTC date format and try first...
			try {
				// Order matters: the strict millisecond pattern goes first so a three-digit
				// fraction is not taken by the looser ENOVIA pattern; a later pattern only runs if
				// every earlier one threw.
				date = parseDate(DATE_FORMAT_UTC, dateString);
			} catch (ParseException e) {
				// try something else...
				try {
					date = parseDate(DATE_FORMAT_UTC_ENOVIA, dateString);
				} catch (ParseException ee) {
					// try something else...
					try {
						date = parseDate(DATE_FORMAT_REST_ENOVIA, dateString);
					} catch (ParseException eee) {
						// try something else...
						try {
							// Has no zone field, so the result is read in the JVM default time
							// zone.
							date = parseDate(DATE_FORMAT_ARAS, dateString);
						} catch (ParseException eeee) {
							// try something else...
							try {
								date = parseDate(DATE_FORMAT_REST_ENOVIA_2,
										dateString);
							} catch (ParseException ex) {
								LOG.warn("date '" + dateString
										+ "' not parseable - using '"
										+ defaultDate + "'");
							}
						}
					}
				}
			} catch (NullPointerException e) {
				LOG.warn("date null not parseable - using '" + defaultDate
						+ "'");
			}
		}
		return date;
	}

	/**
	 * convert date string to GregorianCalendar object using the DateFormat's
	 * US locale
	 * 
	 * @param format
	 *            DateFormat for date string parsing
	 * @param dateString
	 *            string with date
	 * @return GregorianCalendar instance of date
	 * @throws ParseException
	 *             if the string is empty or could not be parsed
	 */
	public GregorianCalendar getCalendar(String format, String dateString)
			throws ParseException {
		return getCalendar(format, Locale.US, dateString);
	}

	/**
	 * convert date string to GregorianCalendar object using the DateFormat's
	 * locale
	 * 
	 * @param format
	 *            DateFormat for date string parsing
	 * @param locale
	 *            DateFormat's Locale
	 * @param dateString
	 *            string with date
	 * @return GregorianCalendar instance of date
	 * @throws ParseException
	 *             if the string is empty or could not be parsed
	 */
	public GregorianCalendar getCalendar(String format, Locale locale,
			String dateString) throws ParseException {
		Date date;

		if (StringUtil.isNullOrEmpty(dateString)) {
			// Empty input is reported as a ParseException at offset 0 with an empty message, not
			// as null.
			throw new ParseException("", 0);
		} else {
			DateFormat dateFormat = new SimpleDateFormat(format, locale);
			date = dateFormat.parse(dateString);
		}

		// The calendar takes the JVM default zone and locale; only the instant comes from the
		// parsed date.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		return gc;
	}

	/**
	 * convert GregorianCalendar object to XMLGregorianCalendar
	 * 
	 * @param gc
	 *            GregorianCalendar instance of date
	 * @return XMLGregorianCalendar instance of date
	 */
	public XMLGregorianCalendar getXmlCalendar(GregorianCalendar gc)
			throws DatatypeConfigurationException {
		// A new DatatypeFactory is created on each call.
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(gc);
	}

	public Date getCurrentUTCTime() {
		return convertLocalToUTCTime(new Date());
	}

	/**
	 * Formats the instant as UTC wall-clock text and reads that text back in the default zone,
	 * shifting the instant by the local offset. For example, 10:00 local at +02:00 becomes text
	 * 08:00, which parses back as 08:00 local, which is 06:00 UTC.
	 */
	public Date convertLocalToUTCTime(Date localDate) {
		Date utcTime;

		try {
			// If you have a date in your local time, you can encode it as UTC
			// by
			// doing the following...
			DateFormat f = new SimpleDateFormat(DateUtil.DATE_FORMAT_UTC);
			// Its time zone is left at the default, which produces the shift described above.
			DateFormat df_US_UTC = new SimpleDateFormat(DATE_FORMAT_UTC);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			utcTime = df_US_UTC.parse(f.format(localDate));
		} catch (ParseException e) {
			LOG.warn("ignoring parsing problem local to UTC time conversion on "
					+ localDate + " using original date");
			utcTime = localDate;
		}

		return utcTime;
	}

	/**
	 * Filled once when the class loads, from the JRE's lib/tzmappings; stays empty if that file is
	 * missing or unreadable.
	 */
	private static Map<String,String> msToJavaMap = new HashMap<String,String>();
	private static List<String> validMsNames;

	static {
		File javaLibDir = new File(System.getProperty("java.home"), "lib");
        if (javaLibDir.exists()) {
        // now get windows tz mappings file
        File xmlFile = new File(javaLibDir, "tzmappings");
			if (xmlFile.canRead()) {
				try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile)))) {
					String sCurrentLine = null;
					while ((sCurrentLine = br.readLine()) != null) {
						if ((sCurrentLine != null) && !sCurrentLine.trim().isEmpty() && !sCurrentLine.trim().startsWith("#")) {
							// Splits on ':' and uses field 0 as the Microsoft name and field 3 as
							// the Java zone id; lines with fewer than four fields are skipped.
							String[] tzInfoEntry = sCurrentLine.split(":");
							if ((tzInfoEntry != null) && (tzInfoEntry.length>=4)) {
								String javaTimeZone = tzInfoEntry[3];
								String msTimeZone = tzInfoEntry[0];

								// A later line with the same Microsoft name replaces the earlier
								// one.
								msToJavaMap.put(msTimeZone, javaTimeZone);
								LOG.debug("added [" + msTimeZone + "][" + javaTimeZone + "] to tzmapping info");
							}
						}
					}
				} catch (IOException e) {
					LOG.error("failed to read 'tzmappings' file", e);
				}
			} else {
				LOG.error("Cannot read tzmappings file, " + xmlFile.getAbsoluteFile() + " not found, or not readable!");			
			}
        } else {
			LOG.error("Cannot read tzmappings file, " + javaLibDir.getAbsoluteFile() + " not found, or not readable!");
        }
        // preferred Microsoft time zone names, used for looking up best matches

		validMsNames = Arrays.asList(
				"Dateline Standard Time",
				"Samoa Standard Time",
				"Hawaiian Standard Time",
				"Alaskan Standard Time",
				"Pacific Standard Time",
				"Mountain Standard Time",
				"Mexico Standard Time 2",
				"U.S. Mountain Standard Time",
				"Central Standard Time",
				"Canada Central Standard Time",
				"Mexico Standard Time",
				"Central America Standard Time",
				"Eastern Standard Time",
				"U.S. Eastern Standard Time",
				"S.A. Pacific Standard Time",
				"Atlantic Standard Time",
				"S.A. Western Standard Time",
				"Pacific S.A. Standard Time",
				"Newfoundland and Labrador Standard Time",
				"E. South America Standard Time",
				"S.A. Eastern Standard Time",
				"Greenland Standard Time",
				"Mid-Atlantic Standard Time",
				"Azores Standard Time",
				"Cape Verde Standard Time",
				"GMT Standard Time",
				"Greenwich Standard Time",
				"Central Europe Standard Time",
				"Central European Standard Time",
				"Romance Standard Time",
				"W. Europe Standard Time",
				"W. Central Africa Standard Time",
				"E. Europe Standard Time",
				"Egypt Standard Time",
				"FLE Standard Time",
				"GTB Standard Time",
				"Israel Standard Time",
				"South Africa Standard Time",
				"Russian Standard Time",
				"Arab Standard Time",
				"E. Africa Standard Time",
				"Arabic Standard Time",
				"Iran Standard Time",
				"Arabian Standard Time",
				"Caucasus Standard Time",
				"Transitional Islamic State of Afghanistan Standard Time",
				"Ekaterinburg Standard Time",
				"West Asia Standard Time",
				"India Standard Time",
				"Nepal Standard Time",
				"Central Asia Standard Time",
				"Sri Lanka Standard Time",
				"N. Central Asia Standard Time",
				"Myanmar Standard Time",
				"S.E. Asia Standard Time",
				"North Asia Standard Time",
				"China Standard Time",
				"Singapore Standard Time",
				"Taipei Standard Time",
				"W. Australia Standard Time",
				"North Asia East Standard Time",
				"Korea Standard Time",
				"Tokyo Standard Time",
				"Yakutsk Standard Time",
				"A.U.S. Central Standard Time",
				"Cen. Australia Standard Time",
				"A.U.S. Eastern Standard Time",
				"E. Australia Standard Time",
				"Tasmania Standard Time",
				"Vladivostok Standard Time",
				"West Pacific Standard Time",
				"Central Pacific Standard Time",
				"Fiji Islands Standard Time",
				"New Zealand Standard Time",
				"Tonga Standard Time"
		);
	}

	public static String convertMsTimeZoneToJavaTz(String msTimeZone) {
		return msToJavaMap.get(msTimeZone);
	}

	/**
	 * Several Microsoft names can map to one Java zone. A name in validMsNames is returned right
	 * away; otherwise the last match seen in HashMap iteration order is returned, or null if none.
	 */
	public static String convertJavaTimeZoneToMsTz(String javaTimeZone) {
		String msTimeZone=null;		// value to be returned
		if (msToJavaMap.containsValue(javaTimeZone)) {
			for (String msTz : msToJavaMap.keySet()) {
				String jTz=msToJavaMap.get(msTz);
				if (!StringUtil.isNullOrEmpty(jTz)) {
					if (jTz.equals(javaTimeZone)) {
						msTimeZone=msTz;
						// prefer valid/approved names
						if (validMsNames.contains(msTz)) {
							return msTz;
						}
					}
				}
			}
		}
		return msTimeZone;
	}	

}
