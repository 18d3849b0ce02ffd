package app.ad.ui;

import ad.fetch.AdConfig;
import ads.util.SdkLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The LicenseInfo class represents a license information. 
 *
 */
public class LicenseInfo
{
	/**
	 * LicenseXmlHandler also logs its date parse errors under this tag.
	 */
	static final String TAG = "LicenseInfo";
	
	/**
	 * The default license type.
	 */
    public static final int DEFAULT_LICENSE_TYPE = 0;
	
	/**
	 * Represents the unlimited service type. 
	 */
	public static final String UNLIMITED_SERVICE = "unlimited";
	
	/**
	 * Represents the 'start and expire time' service type.
	 */
	public static final String DURATION_SERVICE = "time interval";
	
	/**
	 * The time zone configuration. 
	 */
	static final String TIME_ZONE_ID = "GMT+08:00";
	
	/**
	 * The data format for license's begin time and expire time.
	 */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * The package name of the license information. 
	 */
	public String packageName = null;
	
	/**
	 * The license type.
	 */
	public int licenseType = DEFAULT_LICENSE_TYPE;
	
	/**
	 * The service type of the license information
	 */
	public String serviceType = null;
	
	/**
	 * The IMEI of the mobile phone.
	 */
	public String imei = null;
	
	/**
	 * The user id. 
	 */
	public String userId = null;
	
	/**
	 * The begin time of the service.
	 */
	public Calendar beginTime = null;
	
	/**
	 * The expire time of the service.
	 */
	public Calendar endTime = null;
	
    /**
     * The package name tag in the license xml data.
     */
	static final String XML_PACKAGE_NAME = "packageName";
	/**
	 * The license type tag in the license xml data.
	 */
	static final String XML_LICENSE_TYPE = "licenseType";
	/**
	 * The service type tag in the license xml data.
	 */
	static final String XML_SERVICE_TYPE = "serviceType";
	/**
	 * The user id tag in the license xml data.
	 */
	static final String XML_USER_ID = "userId";
	/**
	 * The IMEI tag in the license xml data.
	 */
	static final String XML_IMEI = "IMEI";
	/**
	 * The begin time  tag in the license xml data.
	 */
	static final String XML_BEGIN_TIME = "beginTime";
	/**
	 * The end time tag in the license xml data.
	 */
	static final String XML_END_TIME = "endTime";
	
	
	/**
	 * Using license XML data to setup the license information. 
	 * 
	 * @param xmlData
	 * 			the license XML data.
	 * @return return true if XML parsing successfully.
	 */
	public boolean parse3(final String xmlData)
	{
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "parse()");
		
		// Stays false unless parse returns normally. A SAX error partway through still leaves any
		// fields the handler already wrote into this object.
		boolean ok = false;
		// The handler writes each field straight into this object, so fields of tags missing from
		// the XML keep their current values.
		LicenseXmlHandler recipesHandler = new LicenseXmlHandler(this);
		
		/* Get a SAXParser from the SAXParserFactory. */
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		SAXParser sp = null;
		
		try
		{
			// A null xmlData throws NullPointerException here, and it is not caught. The
			// no-argument getBytes uses the default charset, the same bytes LicenseUtils verifies
			// the signature over.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlData.getBytes());
			
			sp = spf.newSAXParser();
		
			/* Parse the xml-data. */
			sp.parse(inputStream, recipesHandler);
			// Reached only if parsing finished. A non-numeric licenseType makes Integer.parseInt
			// throw NumberFormatException, which is not caught and leaves this method.
			ok = true;
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * Check the license if it validates.
	 * 
	 * @param _packageName
	 * 			the expected package name
	 * @param _imei
	 * 			the IMEI of the device
	 * @param _licenseType
	 * 			the expected license type
	 * @return return true if the license information is confirming of the valid conditions. 
	 */
	public boolean isValid3(
    		final String _packageName, 
    		final String _imei, 
    		final int _licenseType)
	{
		if ( LicenseContract.VERBOSE_LOG ) SdkLog.logDebug(TAG, "isValid()");
		
		// Checks run in a fixed order (inputs, IMEI, package name, license type, service type),
		// and the first failure returns false.
		boolean valid = false;

		/*
		 * The IMEI of the checking object is not null or not zero-length string.
		 */
		if ( _imei == null || _imei.length() <= 0 ) return valid;
		/*
		 * The package name of the checking object is not null or not zero-length string.
		 */
		if ( _packageName == null || _packageName.length() <= 0 ) return valid;
		
		/* 
		 * 1st rule, the IMEI of the checking object is same as that 
		 * of the object represented by License class.
		 */
		if ( this.imei == null || !_imei.equals(this.imei) ) 
		{
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "IMEI error");
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "licensed IMEI=" + this.imei);
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "IMEI=" + _imei);
			return valid;
		}

		/*
		 * 2nd rule, the package name of the checking object is same as that
		 * of the object represented by License class.
		 */
		if ( this.packageName == null || !_packageName.equals(this.packageName))
		{
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "PackageName error");
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "licensed PackageName=" + this.packageName);
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "PackageName=" + _packageName);
			return valid;
		}
		
		/*
		 * 3rd rule, the license type of the checking object is same as that
		 * of the object represented by License class.
		 */
		if ( _licenseType != this.licenseType )
		{
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "LicenseType error");
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "licensed LicenseType=" + this.licenseType);
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "LicenseType=" + _licenseType);
			return valid;
		}
		
		/*
		 * 4th rule, due to the rule #3, the license types of checking object
		 * and the object represented by License class are the same. Then 
		 * the valid conditions will depend on the service type of License class.
		 */
		if ( this.serviceType == null ) 
		{
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "ServiceType null");
			return valid;
		}

		// Service types are compared exactly and case-sensitively; any other value falls to the
		// last branch and stays invalid.
		if ( this.serviceType.equals(UNLIMITED_SERVICE) ) 
		{
			if ( AdConfig.VERBOSE_LOG ) SdkLog.logDebug(TAG, "ServiceType=UNLIMITED_SERIVE_TYPE");
			valid = true;
		}
		else if ( this.serviceType.equals(DURATION_SERVICE) )
		{
			if ( AdConfig.VERBOSE_LOG ) SdkLog.logDebug(TAG, "ServiceType=DURATION_SERIVE_TYPE");
			
			// Taken from the device clock when the check runs.
			final Calendar now = Calendar.getInstance();
			
			// A duration license without both times is invalid. The bounds are strict: a time
			// equal to beginTime or endTime also fails.
			if ( this.beginTime == null || this.endTime == null ) return valid;
			/*
			 * The now date is between begin date and expired date. 
			 */
			if ( this.beginTime.before(now) && this.endTime.after(now) ) 
				valid = true;
			else if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "expired license");
		}
		else 
		{
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "ServiceType error");
			if ( AdConfig.ERROR_LOG ) SdkLog.logError(TAG, "ServiceType=" + this.serviceType);
		}
		
		return valid;
	}
}
