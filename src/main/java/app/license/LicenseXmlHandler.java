/*
 * SAX handler that turns a license XML document into a LicenseData. startElement creates the
 * license on a license element, and on each appSelfPurchase it creates a new SelfPurchase appended
 * to the license's list. characters collects text, and endElement copies the trimmed text of a
 * known element into the license or the current purchase entry. License field names match
 * case-insensitively, while tz, androidId and the purchase field names must match exactly.
 */
package app.license;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class LicenseXmlHandler extends DefaultHandler
{
  /**
   * Created in startDocument, which must run before any text arrives. It is emptied at every
   * element end, so it holds all text since the last end tag.
   */
  private StringBuilder textBuffer;
  private LicenseData license;
  /**
   * Stays set after its element ends, so purchase field names seen later are applied to the most
   * recent entry.
   */
  private SelfPurchase selfPurchase;

  public LicenseData getLicense()
  {
    return this.license;
  }

  public void characters(char[] chars, int start, int length)
    throws SAXException
  {
    super.characters(chars, start, length);
    String text = new String(chars, start, length);
    this.textBuffer.append(text);
  }

  public void endElement(String uri, String localName, String qName)
  {
    // For "<license>\n  <IMEI>123</IMEI>", the buffer at the IMEI end holds the newline, the
    // spaces and "123"; trim leaves "123".
    String text = this.textBuffer.toString().trim();
    this.textBuffer.setLength(0);
    // Uses the local name when the parser reports an empty qualified name.
    if ((qName == null) || (qName.trim().length() == 0))
      qName = localName;
    // Empty elements, and anything that ends before a license element has started, are ignored.
    if ((this.license == null) || (qName == null) || (text == null) || (text.length() == 0))
      return;
    if (qName.equalsIgnoreCase("appPackageId"))
    {
      this.license.packageName = text;
    }
    else if (qName.equalsIgnoreCase("durationEnd"))
    {
      // Parsing then formatting again normalizes the text, for example a one-digit month gets a
      // leading zero. Unparseable text is logged and leaves the field unchanged.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      try
      {
        Date date = format.parse(text);
        this.license.durationEnd = format.format(date);
      }
      catch (Exception e)
      {
        LicenseLog.error("License's durationEnd: " + text, e, LicenseXmlHandler.class);
      }
    }
    else if (qName.equalsIgnoreCase("durationStart"))
    {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      try
      {
        Date date = format.parse(text);
        this.license.durationStart = format.format(date);
      }
      catch (Exception e)
      {
        LicenseLog.error("License's parse durationStart: " + text, e, LicenseXmlHandler.class);
      }
    }
    else if (qName.equalsIgnoreCase("IMEI"))
    {
      this.license.imei = text;
    }
    else if (qName.equalsIgnoreCase("IMSI"))
    {
      // The IMSI element is stored in the iccid field.
      this.license.iccid = text;
    }
    else if (qName.equalsIgnoreCase("userId"))
    {
      this.license.userId = text;
    }
    else if ((qName.equalsIgnoreCase("licensedByIMEI")) && (text.equals("true")))
    {
      // Only the exact text "true" sets a flag. Any other text leaves it false, since no later
      // branch matches the same name.
      this.license.licensedByImei = true;
    }
    else if ((qName.equalsIgnoreCase("licensedByIMSI")) && (text.equals("true")))
    {
      this.license.licensedByImsi = true;
    }
    else if ((qName.equalsIgnoreCase("licensedByUser")) && (text.equals("true")))
    {
      this.license.licensedByUser = true;
    }
    else if (qName.equalsIgnoreCase("version"))
    {
      this.license.versionCode = text;
    }
    else if (qName.equalsIgnoreCase("priceType"))
    {
      this.license.priceType = text;
    }
    else if (qName.equals("tz"))
    {
      try
      {
        // TimeZone.getTimeZone does not throw on an unknown id; it returns GMT.
        this.license.timeZone = TimeZone.getTimeZone(text);
      }
      catch (Exception e)
      {
        LicenseLog.error("License's parse tz: " + text, e, LicenseXmlHandler.class);
      }
    }
    else if (qName.equals("androidId"))
    {
      this.license.androidId = text;
    }
    // Elements of the current self purchase entry
    if (this.selfPurchase != null)
    {
      // Checked in addition to the license branches. Purchase flags need the exact text "1",
      // unlike the license flags, which need "true".
      if (qName.equals("identify"))
      {
        this.selfPurchase.identifier = text;
      }
      else if ((qName.equals("verifyByIMEI")) && ("1".equals(text)))
      {
        this.selfPurchase.verifyByImei = true;
      }
      else if ((qName.equals("verifyByICCID")) && ("1".equals(text)))
      {
        this.selfPurchase.verifyByIccid = true;
      }
      else if ((qName.equals("verifyByUserID")) && ("1".equals(text)))
      {
        this.selfPurchase.verifyByUserId = true;
      }
      else if ((qName.equals("verifyByExp")) && ("1".equals(text)))
      {
        this.selfPurchase.verifyByExp = true;
      }
      else if ((qName.equals("verifyByVersion")) && ("1".equals(text)))
      {
        this.selfPurchase.verifyByVersion = true;
      }
      else if (qName.equals("exp"))
      {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
          Date date = format.parse(text);
          // Normalized the same way as the license dates.
          this.selfPurchase.expiration = format.format(date);
        }
        catch (Exception e)
        {
          LicenseLog.error("License's parse durationStart: " + text, e, LicenseXmlHandler.class);
        }
      }
      else if (qName.equals("timezone"))
      {
        try
        {
          this.selfPurchase.timeZone = TimeZone.getTimeZone(text);
        }
        catch (Exception e)
        {
          LicenseLog.error("License's parse timezone: " + text, e, LicenseXmlHandler.class);
        }
      }
    }
  }

  public void startDocument()
    throws SAXException
  {
    super.startDocument();
    // A fresh buffer for each document parsed with this handler.
    this.textBuffer = new StringBuilder();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    super.startElement(uri, localName, qName, attributes);
    if ((qName == null) || (qName.trim().length() == 0))
      qName = localName;
    if (qName == null)
      return;
    if (qName.equalsIgnoreCase("license"))
    {
      // A second license element would replace the first, along with its collected purchases.
      this.license = new LicenseData();
    }
    else if (qName.equalsIgnoreCase("appSelfPurchase"))
    {
      this.selfPurchase = new SelfPurchase();
      // Throws NullPointerException if appSelfPurchase comes before any license element;
      // LicenseData.parse then logs the error and returns null.
      this.license.selfPurchases.add(this.selfPurchase);
    }
  }
}
