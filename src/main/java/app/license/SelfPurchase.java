/*
 * Fields of one appSelfPurchase entry, filled by LicenseXmlHandler; each flag is set only by the
 * text "1".
 */
package app.license;

import java.util.TimeZone;

class SelfPurchase
{
  String identifier;
  boolean verifyByImei;
  boolean verifyByIccid;
  boolean verifyByUserId;
  boolean verifyByExp;
  boolean verifyByVersion;
  String expiration;
  TimeZone timeZone;
}
