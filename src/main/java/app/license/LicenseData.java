/*
 * Holds the fields of one license document and builds itself from raw XML bytes. parse runs a SAX
 * parse with LicenseXmlHandler, which fills the fields. It returns null instead of throwing when
 * the parser cannot be built or the document is bad. isSubscription treats price type "2" as a
 * subscription, and toString dumps the main fields for logging.
 */
package app.license;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

final class LicenseData
{
  String imei;
  String iccid;
  String userId;
  String versionCode;
  String priceType;
  String packageName;
  String durationStart;
  String durationEnd;
  String androidId;
  TimeZone timeZone;
  boolean licensedByImei;
  boolean licensedByImsi;
  boolean licensedByUser;
  /**
   * Filled by the XML handler with one SelfPurchase per appSelfPurchase element, in document
   * order.
   */
  ArrayList selfPurchases = new ArrayList();

  /**
   * Returns null in two cases: no license element appeared, because the handler only creates a
   * license on that element, or any error occurred during parsing, which is logged.
   */
  static LicenseData parse(byte[] data)
  {
    LicenseData license = null;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Never resolve external entities of the license document
    try
    {
      // If a feature is unsupported, parsing still goes ahead with the parser's default entity
      // handling.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception ignored)
    {
      // The parser does not offer these features
    }
    try
    {
      SAXParser parser = factory.newSAXParser();
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      LicenseXmlHandler handler = new LicenseXmlHandler();
      parser.parse(stream, handler);
      license = handler.getLicense();
    }
    catch (Throwable e)
    {
      LicenseLog.error("LicenseTool.parseLicense()", e, LicenseData.class);
    }
    return license;
  }

  boolean isSubscription()
  {
    return "2".equals(this.priceType);
  }

  public String toString()
  {
    String text = String.format("\nandroidId=%s\npackageName=%s\nversionCode=%s\npriceType=%s\nuserId=%s\nimei=%s\niccid=%s\ndurationEnd=%s\ndurationStart=%s", new Object[] { this.androidId, this.packageName, this.versionCode, this.priceType, this.userId, this.imei, this.iccid, this.durationEnd, this.durationStart });
    return text;
  }
}
