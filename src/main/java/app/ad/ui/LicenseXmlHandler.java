package app.ad.ui;

import ad.fetch.AdConfig;
import ads.util.SdkLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse and get the information from 'license information' XML data. 
 *
 */
class LicenseXmlHandler extends DefaultHandler
{
	// ================================================================================
    // Members
    // ================================================================================
	private StringBuilder buffer;
	
	/**
	 * Filled in place while parsing; the caller keeps this same object.
	 */
	final LicenseInfo license;
	
	/**
	 * Created per document in startDocument, so each handler has its own instance.
	 */
	private SimpleDateFormat dateFormat;
	
	// ================================================================================
    // Constructor
    // ================================================================================
	LicenseXmlHandler(final LicenseInfo licenseInfo)
	{
		this.license = licenseInfo;
	}
	
	// ================================================================================
    // SAX Parsing Related
    // ================================================================================
	/**
	 * Character data of one element may arrive in several calls, 
	 * so it is appended to the data already in the buffer.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException 
	{ 
		super.characters(ch, start, length);
		
		// The buffer exists only after startDocument, so the parser must call that first.
		buffer.append(ch, start, length);
	}
	
	/**
	 * Stores the buffered text in the license field that matches the ending tag.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(final String uri, final String localName, String qName) 
		throws SAXException 
	{  
		// The buffer is cleared at end tags but not at start tags. Text since the previous end
		// tag, such as indentation before this element, becomes part of the value.
		super.endElement(uri, localName, qName);
	  
		// Falls back to localName when the parser leaves qName empty.
		if ( qName == null || qName.trim().length() == 0 ) qName = localName;
		
		if ( qName != null )
		{
			// Tags match by name alone, whatever their nesting. A repeated tag keeps its last
			// value.
			if ( qName.equals(LicenseInfo.XML_PACKAGE_NAME) ) 
				license.packageName = this.buffer.toString();
			else 
			if ( qName.equals(LicenseInfo.XML_LICENSE_TYPE) ) 
			{
				// Empty text keeps the previous type, 0 by default. Non-numeric text throws
				// NumberFormatException out of the parse.
				if ( buffer.toString().length() > 0 )
				license.licenseType = Integer.parseInt(buffer.toString());
			}
			else 
			if ( qName.equals(LicenseInfo.XML_SERVICE_TYPE) ) 
				license.serviceType = this.buffer.toString();
			else 
			if ( qName.equals(LicenseInfo.XML_IMEI) ) 
				license.imei = buffer.toString();
			else 
			if ( qName.equals(LicenseInfo.XML_USER_ID) ) 
				license.userId = this.buffer.toString();
			else 
			if ( qName.equals(LicenseInfo.XML_BEGIN_TIME) ) 
			{
				// Reset first, so empty or unparseable text leaves null, which isValid3 rejects
				// for duration licenses.
				license.beginTime = null;
				
				if ( buffer.toString().length() > 0 )
				try 
				{
					// Read in GMT+08:00, so a time of 08:00:00 is midnight UTC on the same date.
					final Date date = dateFormat.parse(buffer.toString());
					license.beginTime = Calendar.getInstance();
					license.beginTime.setTime(date);
				} 
				catch (ParseException e) 
				{
					if ( AdConfig.ERROR_LOG ) SdkLog.logError(LicenseInfo.TAG, e.toString());
				}
			}
			else 
			if ( qName.equals(LicenseInfo.XML_END_TIME) )
			{
				license.endTime = null;

				if ( buffer.toString().length() > 0 )
				try 
				{
					final Date date = dateFormat.parse(buffer.toString());
					license.endTime = Calendar.getInstance();
					license.endTime.setTime(date);
				} 
				catch (ParseException e) 
				{
					if ( AdConfig.ERROR_LOG ) SdkLog.logError(LicenseInfo.TAG, e.toString());
				}
			}
		} 
	  
		/* 
		 * Reset the buffer when the tag ends. 
		 */
		buffer.setLength(0);
	}
	
	/**
	 * Creates the text buffer and the date format used while parsing.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException 
	{  
		super.startDocument();
		
		// Fresh state for each document, so the handler can be reused.
		this.buffer = new StringBuilder();
		
		final TimeZone tz = TimeZone.getTimeZone(LicenseInfo.TIME_ZONE_ID);
        this.dateFormat = new SimpleDateFormat(LicenseInfo.DATE_FORMAT);
        this.dateFormat.setTimeZone(tz);
	}
	
	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(final String uri, 
							 final String localName, 
	                         final String qName,
	                         final Attributes attributes) throws SAXException 
	{
		// Does nothing beyond the superclass; the buffer is not cleared at start tags.
		super.startElement(uri, localName, qName, attributes);
	}
}
