package org.alvevex.necessitas.origo;

/**
 * The nine values that registration and the licence request send, in the service's list order.
 */
class QtActivity$Userinfo
{
  final QtActivity activity;
  String Sku_ID = "";
  String UserUid = "";
  String Product_ID = "";
  String Region_ID = "";
  String Map_version = "";
  String Product_KEY = "";
  String Apksign = "";
  String apversion = "";
  String protect = "";

  QtActivity$Userinfo(QtActivity paramQtActivity)
  {
    activity = paramQtActivity;
  }
}
