/*
 * Sends XML requests to the map-update server and saves each successful reply to
 * mio_tempv2/Response.xml under the map download path. It also reads device details from
 * /data/version.ini into three fields. Every request method builds one XML string and hands it to
 * postRequestStringToServer. That method picks the server, posts the string and stores the reply
 * through writeToXml. The public methods return true only when that call returned 0. Callers must
 * then read Response.xml themselves, and each new successful reply overwrites the previous one.
 */
package com.quanotra.MioDownloadV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectServer {
	/**
	 * Save MapVersion for local
	 */
	private String m_szMapVersion = "";
	/**
	 * Save Enable0 for local
	 */
	private String m_szEnable0 = "";
	/**
	 * Save Enable1 for local
	 */
	private String m_szEnable1 = "";
	
	private String m_szActivationBetaServerUrl = "http://10.83.0.76:8080/Activation_Server/SOAPService";
    private String m_szActivationProductionServerUrl = "https://registration.vendor.example/Activation_Server/SOAPService";
    private String m_szMUBetaSeverUrl = "https://beta.vendor.example/MapUpdate/SMarket.action";
    private String m_szMUProductionServerURL = "https://update.vendor.example/MapUpdate/SMarket.action";
    /**
     * When set (e.g. "http://127.0.0.1:8080"), every request and download goes to that host
     * instead of the one its URL names; the path stays. Starts from the system property mio.server.
     */
    public static String m_szServerHost = System.getProperty("mio.server");

    public static String toServer(String szUrl) {
    	return (m_szServerHost == null) ? szUrl : szUrl.replaceFirst("^[a-zA-Z]+://[^/]*", m_szServerHost);
    }

	/**
	 * The function post the request string to server
	 * 
	 * @param szRequestString
	 * 			request string
	 * @param bSetTimeout
	 * 			whether to set connect and read timeouts
	 * @return
	 * 			0 on success, 408 on a client timeout response, -1 otherwise
	 */
	private int postRequestStringToServer(String szRequestString, boolean bSetTimeout) {
		// Any one of these four marker files existing is enough to route the request to the beta
		// update URL. The first path is absolute; the other three sit under the map download path.
		String szBETAUrl = "/mnt/sdcard2/mio_tempv2/betaserver.log";
		String szTempUrl = MioDownloadService.m_szMioMapDownloadPath+"/MioDownload_Log/betaserver.log";
		String szV2Url = MioDownloadService.m_szMioMapDownloadPath+"/MioDownloadV2_Log/betaserver.log";
		String szV2TEMPUrl = MioDownloadService.m_szMioMapDownloadPath+"/mio_tempv2/betaserver.log";
		File fBetaServer = new File(szBETAUrl);
		File fTempBetaServer = new File(szTempUrl);
		File fTempV2BetaServer = new File(szV2Url);
		File fTempV2BetaServerLog = new File(szV2TEMPUrl);
		// Production is the default, and it stays the target when no marker file exists.
		String szTempSeverUrl = this.m_szMUProductionServerURL;
		// A betaserver.log marker file switches to the beta server
		if (fBetaServer.exists() ||
				fTempBetaServer.exists() ||
				fTempV2BetaServer.exists() ||
				fTempV2BetaServerLog.exists()) {
			szTempSeverUrl = this.m_szMUBetaSeverUrl;
			MioDownloadService.m_log.writeToLog(String.format("Connect to beta server: %1$s", this.m_szMUBetaSeverUrl));
		}
		HttpURLConnection httpConnection = null;
		BufferedReader reader = null;
		try {
			// Both the beta and production URLs go through toServer, so an override host also
			// applies to beta requests.
			URL url = new URL(toServer(szTempSeverUrl));
			httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);

			httpConnection.setRequestProperty("CONTENT_LENGTH",
					"" + szRequestString.length());
			// Only getMapData can pass true; every other caller passes false and keeps the
			// connection's default timeouts.
			if (bSetTimeout) {
				httpConnection.setConnectTimeout(20 * 1000);
				httpConnection.setReadTimeout(10 * 1000);
			}
			OutputStream httpOS = httpConnection.getOutputStream();
			OutputStreamWriter out = new OutputStreamWriter(httpOS);
			out.write(szRequestString);
			out.flush();
			// The body is fully written and the writer closed before getResponseCode, which is the
			// call that makes the exchange finish and return a status.
			out.close();

			if (HttpURLConnection.HTTP_OK == httpConnection.getResponseCode()) {
				StringBuffer resultSB = new StringBuffer();
				// Get the response stream
				reader = new BufferedReader(new InputStreamReader(
						httpConnection.getInputStream(), "UTF-8"));

				String result = "";
				// readLine drops line breaks, so a reply sent over several lines is saved as one
				// joined line.
				while ((result = reader.readLine()) != null) {
					resultSB.append(result);
				}
				
				// save the response xml
				if (!writeToXml(MioDownloadService.m_szMioMapDownloadPath + "/mio_tempv2/Response.xml", resultSB.toString())) {
					return -1;
				}
				
				return 0;
			} else {
				MioDownloadService.m_log.writeToLog(String.format("connect server fail. Error msg: %1$s, HttpCode: %2$s", httpConnection.getResponseMessage(), httpConnection.getResponseCode()));
				// A 408 status is passed back as 408 so that getMapData's caller can tell a
				// server-side timeout apart from other failures, which all give -1.
				if (httpConnection.getResponseCode()== HttpURLConnection.HTTP_CLIENT_TIMEOUT){
					return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
				}else{
					return -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			MioDownloadService.m_log.writeToLog(String.format("connect server fail. Error info: %1$s", e.toString()));
		} finally {
			// The reader and connection are released on every path, including the early returns
			// inside try.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		
		return -1;
	}
	
	/**
	 * The function checks the registration of the AP.
	 * 
	 * @param szUUID
	 * 			UUID
	 * @param szSKU
	 * 			sku
	 * @param szApkSign
	 * 			the apk sign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @return
	 * 			true when the server answered
	 */
	public boolean checkRegisterAP(String szUUID, String szSKU, String szApkSign, String szApVersion, String szProtect)
	{
		// Builds a MioSMarketCheckRegAP request from the five arguments plus a fixed model value.
		// The values are inserted without XML escaping, so a quote or '<' in an argument changes
		// the document structure.
		StringBuffer sb = new StringBuffer();
		sb.append("<MioMoreUpdate>");
		sb.append("<request>");
		sb.append("<param name=\"type\" value=\"MioSMarketCheckRegAP\"/>");
		sb.append("<param name=\"UUID\" value=\"" +szUUID+ "\"/>");
		sb.append("<param name=\"sku\" value=\"" +szSKU+ "\"/>");
		sb.append("<param name=\"model\" value=\"MioPad 6\"/>");
		sb.append("<param name=\"apksign\" value=\"" + szApkSign +"\"/>");
		sb.append("<param name=\"apversion\" value=\"" + szApVersion +"\"/>");
		sb.append("<param name=\"protect\" value=\"" +szProtect+ "\"/>");
		sb.append("</request>");
		sb.append("</MioMoreUpdate>");
		int iRet = -1;
		// Returns true only for result 0. A 408 result is treated the same as any other failure.
		iRet = postRequestStringToServer(sb.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function applyMapData
	 * 
	 * @param bCanAddBatch
	 * 			IS can add batch
	 * @param szRegionID
	 * 			region id
	 * @param szSKU
	 * 			sku
	 * @param szUUID
	 * 			uuid
	 * @param szVersion
	 * 			version ID
	 * @param m_szLocation
	 * 			Location ID
	 * @param szApkSign
	 * 			the apkSign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @return
	 * 			true when the server answered
	 */
	public boolean applyMapData(boolean bCanAddBatch, String szRegionID, String szSKU,
			String szUUID,String szVersion,String m_szLocation, String szApkSign, String szApVersion, String szProtect) {


	    StringBuffer sb = new StringBuffer();
		sb.append("<MioMoreUpdate>");
		sb.append("<request>");
		sb.append("<param name=\"type\" value=\"MioSMarketApplyMapUpdate\"/>");
		sb.append("<param name=\"regionid\" value=\""+szRegionID+"\"/>");
		sb.append("<param name=\"model\" value=\"MioPad 6\"/>");
		sb.append("<param name=\"sku\" value=\""+szSKU+"\"/>");
		sb.append("<param name=\"UUID\" value=\""+ szUUID + "\"/>");
		sb.append("<param name=\"version\" value=\""+szVersion+"\"/>");
		// The trimmed location is checked: blank, "---" or "TW" become "TAIWAN". Any other value
		// is sent exactly as passed, untrimmed, so " TW " becomes "TAIWAN" but " UK " is sent with
		// its spaces.
		if (m_szLocation.trim().equals("")||m_szLocation.trim().equals("---")||m_szLocation.trim().equals("TW")){
			m_szLocation = "TAIWAN";
		}
		sb.append("<param name=\"location\" value=\""+m_szLocation+"\"/>");
		sb.append("<param name=\"enabler\" value=\""+ szSKU + "\"/>");		// enabler carries the sku
		sb.append("<param name=\"language\" value=\"en-GB\"/>");
		// The timeStamp value is always sent empty in this request, unlike getMapData, which sends
		// the caller's value.
		sb.append("<param name=\"timeStamp\" value=\"\"/>");
		sb.append("<param name=\"apksign\" value=\""+ szApkSign+ "\"/>");
		sb.append("<param name=\"apversion\" value=\""+ szApVersion + "\"/>");
		sb.append("<param name=\"protect\" value=\""+ szProtect + "\"/>");
		sb.append("</request>");
		sb.append("</MioMoreUpdate>");
		int iRet = -1;
		iRet = postRequestStringToServer(sb.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function closeSession
	 * 
	 * @param szSessionID
	 * 			the session ID
	 * 
	 * @return
	 * 			true when the server answered
	 */
	public boolean closeSession(String szSessionID)
	{
		// SOAP closeSession envelope; the session ID is the only caller-supplied value and is
		// placed unescaped as the text of String_1.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:tns=\"https://register.vendor.example/wsdl/Registration\" xmlns:types=\"https://register.vendor.example/wsdl/Registration/encodedTypes\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		sb.append("<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		sb.append("<tns:closeSession>");
		sb.append("<String_1 xsi:type=\"xsd:string\">"+szSessionID+"</String_1>");
		sb.append("</tns:closeSession>");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");
		int iRet = -1;
		// The SOAP envelope goes to the same update URL as the XML requests, through the same post
		// routine.
		iRet = postRequestStringToServer(sb.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function reads the device information from /data/version.ini
	 * 
	 * @return
	 * 			true if the file was read
	 */
	public boolean getDeviceInfo(){
		// The whole file is read into info as ASCII before any parsing happens.
		StringBuffer  info = new StringBuffer();

		try {
			File f = new File("/data/version.ini");
			if(f.exists()){
				FileInputStream fis = new FileInputStream("/data/version.ini");
				InputStreamReader is = new InputStreamReader(fis,"ASCII");
				BufferedReader    reader = new BufferedReader(is);

				 int i = -1;

					// Characters are read one at a time until read returns -1 at end of file.
					while ((i = reader.read()) > -1) {
						info.append((char) i);
					}

					reader.close();
					
					// Lines are split only on CRLF. A file using bare LF line endings stays one
					// long string, and then only the first '=' value it contains is used for every
					// matching key.
					String[] szLine =info.toString().trim().split("\r\n");
					for (int nSize=0;nSize<szLine.length;nSize++)
					{
						// Keys are matched by substring, so a line containing several key names
						// sets every matching field. A later matching line overwrites an earlier
						// one.
						if (szLine[nSize].toString().contains("Enabler0"))
						{
							// Only the text between the first and second '=' is kept, trimmed. For
							// example "VersionID = 5.1" gives "5.1", while "a=b=c" gives "b". A
							// line with no value after '=' leaves the field unchanged.
							String[] szResult=szLine[nSize].toString().split("=");
							if(szResult.length>1)
							{
								m_szEnable0 = szResult[1].toString().trim();
							}
								
						}
						if (szLine[nSize].toString().contains("Enabler1"))
						{
							String[] szResult=szLine[nSize].toString().split("=");
							if(szResult.length>1)
							{
								m_szEnable1 = szResult[1].toString().trim();
							}
						}
						if (szLine[nSize].toString().contains("VersionID"))
						{
							String[] szResult=szLine[nSize].toString().split("=");
							if(szResult.length>1)
							{
								m_szMapVersion = szResult[1].toString().trim();
							}
						}
					}
					

			}else{//error 
				// A missing file returns false and leaves all three fields at their previous
				// values.
				return false;
			}
			
		} catch (IOException e) {// error 

			return false;
		}
		
		return true;
		
	}
	
	/**
	 * The function getCheckSum
	 * 
	 * @param szUUID
	 * 			uuid
	 * @param szSKU
	 * 			sku
	 * @param szApkSign
	 * 			the apk sign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * 
	 * @return
	 * 			true when the server answered
	 */
	public boolean getCheckSum(String szUUID, String szSKU, String szApkSign, String szApVersion, String szProtect){


		// Builds a MioSMarketProtect request with the same parameter set as checkRegisterAP; only
		// the type differs.
		StringBuffer sb = new StringBuffer();
		sb.append("<MioMoreUpdate>");
		sb.append("<request>");
		sb.append("<param name=\"type\" value=\"MioSMarketProtect\"/>");
		sb.append("<param name=\"UUID\" value=\"" +szUUID+ "\"/>");
		sb.append("<param name=\"sku\" value=\"" +szSKU+ "\"/>");
		sb.append("<param name=\"model\" value=\"MioPad 6\"/>");
		sb.append("<param name=\"apksign\" value=\"" + szApkSign +"\"/>");
		sb.append("<param name=\"apversion\" value=\"" + szApVersion +"\"/>");
		sb.append("<param name=\"protect\" value=\"" +szProtect+ "\"/>");
		sb.append("</request>");
		sb.append("</MioMoreUpdate>");
		int iRet = -1;
		iRet = postRequestStringToServer(sb.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}

	/**
	 * The function getMapData
	 * 
	 * @param szapVersion
	 * 			apVersion (not sent)
	 * @param szSKU
	 * 			SKU
	 * @param szUUID
	 * 			UUID
	 * @param szVersion
	 * 			version ID
	 * @param m_szLocation
	 * 			Location
	 * @param szTimeStamp
	 * 			time stamp
	 * @param szApkSign
	 * 			the apkSign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @param bSetTimeout
	 * 			whether to set connect and read timeouts
	 * @return
	 * 			connect information
	 */
	public int getMapData(String szapVersion, String szSKU, String szUUID, 
			String szVersion,String m_szLocation,String szTimeStamp, String szApkSign, String szApVersion, String szProtect, boolean bSetTimeout) {

		
		// Builds a MioSMarketMapData request. szapVersion is not part of it; szApVersion fills
		// apversion.
		StringBuffer sb = new StringBuffer();
		sb.append("<MioMoreUpdate>");
		sb.append("<request>");
		sb.append("<param name=\"type\" value=\"MioSMarketMapData\"/>");
		sb.append("<param name=\"model\" value=\"MioPad 6\"/>");
		sb.append("<param name=\"sku\" value=\""+ szSKU + "\"/>");
		sb.append("<param name=\"UUID\" value=\""+szUUID+"\"/>");
		sb.append("<param name=\"version\" value=\""+szVersion+"\"/>");
		// Applies the same location normalisation as applyMapData and trialRegisterAP: blank,
		// "---" or "TW" become "TAIWAN".
		if (m_szLocation.trim().equals("")||m_szLocation.trim().equals("---")||m_szLocation.trim().equals("TW")){
			m_szLocation = "TAIWAN";
		}
		sb.append("<param name=\"location\" value=\""+m_szLocation+"\"/>");
		sb.append("<param name=\"language\" value=\"en-GB\"/>");
		sb.append("<param name=\"timeStamp\" value=\"" + szTimeStamp + "\"/>");
		sb.append("<param name=\"apksign\" value=\"" + szApkSign +"\"/>");
		sb.append("<param name=\"apversion\" value=\"" + szApVersion +"\"/>");
		sb.append("<param name=\"protect\" value=\"" + szProtect +"\"/>");
		sb.append("</request>");
		sb.append("</MioMoreUpdate>");
		int iRet = -1;
		// Returns the raw result of postRequestStringToServer: 0 on success, 408 on a server
		// timeout status and -1 on anything else. Only this method passes the caller's timeout
		// choice through.
		iRet = postRequestStringToServer(sb.toString(), bSetTimeout);
		return iRet;
	}
	
	
	/**
	 * The function open session
	 * 
	 * @return
	 * 			true when the server answered
	 */
	public boolean openSession()
	{
		// The three String_ values in the openSession2 envelope are fixed text; no argument goes
		// into this request.
		StringBuffer szBuffer = new StringBuffer();
		szBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		szBuffer.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:tns=\"https://register.vendor.example/wsdl/Registration\" xmlns:types=\"https://register.vendor.example/wsdl/Registration/encodedTypes\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		szBuffer.append("<soap:Body soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		szBuffer.append("<tns:openSession2>");
		szBuffer.append("<String_1 xsi:type=\"xsd:string\">USER_PLACEHOLDER</String_1>");
		szBuffer.append("<String_2 xsi:type=\"xsd:string\">PASSWORD_PLACEHOLDER</String_2>");
		szBuffer.append("<String_3 xsi:type=\"xsd:string\">MME_v5.50</String_3>");
		szBuffer.append("</tns:openSession2>");
		szBuffer.append("</soap:Body>");
		szBuffer.append("</soap:Envelope>");
		
		int iRet = -1;
		iRet = postRequestStringToServer(szBuffer.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function recoverySigreg
	 * 
	 * @param szUUID
	 * 			UUID
	 * @param szSku
	 * 			sku
	 * @param szApkSign
	 * 			the apk sign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @param szImei
	 * 			IMEI
	 * @param szWifimac
	 * 			wifimac
	 * @param szAndroidID
	 * 			androidID
	 * @param szRegionId
	 * 			region id
	 * @param szVersion
	 * 			version
	 * @return
	 * 			true when the server answered
	 */
	public boolean recoverySigreg(String szUUID, String szSku, String szApkSign, String szApVersion, String szProtect,String szImei,String szWifimac,String szAndroidID,String szRegionId, String szVersion)
	{
		// Builds a MioSMarketRecoverySigreg request that adds the device identifiers, region and
		// version to the common fields.
		StringBuffer szBuffer = new StringBuffer();

		szBuffer.append("<MioMoreUpdate>");
		szBuffer.append("<request>");
		szBuffer.append("<param name=\"type\" value=\"MioSMarketRecoverySigreg\"/>");
		szBuffer.append("<param name=\"UUID\" value=\"" + szUUID + "\"/>");
		szBuffer.append("<param name=\"sku\" value=\"" +szSku + "\"/>");
		szBuffer.append("<param name=\"model\" value=\"MioPad 6\"/>");
		szBuffer.append("<param name=\"apksign\" value=\"" + szApkSign +"\"/>");
		szBuffer.append("<param name=\"apversion\" value=\"" + szApVersion +"\"/>");
		szBuffer.append("<param name=\"protect\" value=\"" + szProtect +"\"/>");
		szBuffer.append("<param name=\"imei\" value=\"" + szImei + "\"/>");
		szBuffer.append("<param name=\"wifimac\" value=\"" +szWifimac+ "\"/>");
		szBuffer.append("<param name=\"androidID\" value=\"" +szAndroidID+ "\"/>");
		szBuffer.append("<param name=\"regionid\" value=\"" +szRegionId+ "\"/>");
		szBuffer.append("<param name=\"version\" value=\"" +szVersion+ "\"/>");
		// The location here is always "TAIWAN", whatever the device's location is.
		szBuffer.append("<param name=\"location\" value=\"TAIWAN\"/>");
		szBuffer.append("</request>");
		szBuffer.append("</MioMoreUpdate>");
		
		int iRet = -1;
		iRet = postRequestStringToServer(szBuffer.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function registerAP
	 * 
	 * @param bCanAddBatch
	 * 			IS can add batch 
	 * @param szRegisterID
	 * 			the register id (not sent)
	 * @param szUserName
	 * 			the user name
	 * @param szUUID
	 * 			the UUID
	 * @param szSKU
	 * 			the sku
	 * @param szKey
	 * 			key
	 * @param szApkSign
	 * 			the apk sign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @return
	 * 			true when the server answered
	 */
	public boolean registerAP(boolean bCanAddBatch, String szRegisterID,String szUserName,
			String szUUID, String szSKU, String szKey,String szApkSign, String szApVersion, String szProtect)
	{
		
		// Builds a MioSMarketRegAP request. bCanAddBatch and szRegisterID do not appear in it.
		StringBuffer szBuffer = new StringBuffer();
		szBuffer.append("<MioMoreUpdate>");
		szBuffer.append("<request>");
		szBuffer.append("<param name=\"type\" value=\"MioSMarketRegAP\"/>");
		// The session parameter is always sent with an empty value.
		szBuffer.append("<param name=\"session\" value=\"" +"" + "\"/>");
		szBuffer.append("<param name=\"user\" value=\"" + szUserName+ "\"/>");
		szBuffer.append("<param name=\"UUID\" value=\"" +szUUID+ "\"/>");
		szBuffer.append("<param name=\"model\" value=\"MioPad 6\"/>");
		szBuffer.append("<param name=\"sku\" value=\"" + szSKU +"\"/>");
		szBuffer.append("<param name=\"key\" value=\"" + szKey +"\"/>");
		szBuffer.append("<param name=\"apksign\" value=\"" +szApkSign+ "\"/>");
		szBuffer.append("<param name=\"apversion\" value=\"" +szApVersion+ "\"/>");
		szBuffer.append("<param name=\"protect\" value=\"" +szProtect+ "\"/>");
		szBuffer.append("</request>");
		szBuffer.append("</MioMoreUpdate>");
		
		int iRet = -1;
		iRet = postRequestStringToServer(szBuffer.toString(), false);
		if (0 == iRet) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The function trialRegisterAP
	 * 
	 * @param szRegionID
	 * 			the region id
	 * @param szVersion
	 * 			the version
	 * @param m_szLocation
	 * 			Location
	 * @param szUUID
	 * 			UUID
	 * @param szSKU
	 * 			sku
	 * @param szApkSign
	 * 			the apk sign
	 * @param szApVersion
	 * 			the apk version
	 * @param szProtect
	 * 			the protect value
	 * @return
	 * 			true when the server answered
	 */
	public boolean trialRegisterAP(String szRegionID, String szVersion,String m_szLocation,
			String szUUID, String szSKU, String szApkSign, String szApVersion, String szProtect){
		
		// Builds a MioSMarketTrialRegAP request with region, version and normalised location in
		// addition to the common fields.
		StringBuffer sb = new StringBuffer();
		sb.append("<MioMoreUpdate>");
		sb.append("<request>");
		sb.append("<param name=\"type\" value=\"MioSMarketTrialRegAP\"/>");
		sb.append("<param name=\"regionid\" value=\"" +szRegionID+ "\"/>");
		sb.append("<param name=\"version\" value=\"" + szVersion + "\"/>");
		// A blank, "---" or "TW" location is sent as "TAIWAN", the same rule used in applyMapData.
		if (m_szLocation.trim().equals("")||m_szLocation.trim().equals("---")||m_szLocation.trim().equals("TW")){
			m_szLocation = "TAIWAN";
		}
		sb.append("<param name=\"location\" value=\""+m_szLocation+"\"/>");
		sb.append("<param name=\"UUID\" value=\"" +szUUID+ "\"/>");
		sb.append("<param name=\"model\" value=\"MioPad 6\"/>");
		sb.append("<param name=\"sku\" value=\"" +szSKU+ "\"/>");
		sb.append("<param name=\"apksign\" value=\"" + szApkSign +"\"/>");
		sb.append("<param name=\"apversion\" value=\"" + szApVersion +"\"/>");
		sb.append("<param name=\"protect\" value=\"" +szProtect+ "\"/>");
		sb.append("</request>");
		sb.append("</MioMoreUpdate>");
		int iRet = -1;
		iRet = postRequestStringToServer(sb.toString(), false);
		if (0 == iRet) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The function writeToXml
	 * 
	 * @param szRootPath
	 * 			the file to delete before writing
	 * @param szContent
	 * 			the content written to Response.xml
	 * @return
	 * 			true if Response.xml was written
	 */
    public boolean writeToXml(String szRootPath, String szContent){
		
		// The reply is always stored in mio_tempv2 under the map download path, whatever
		// szRootPath says.
		String path = MioDownloadService.m_szMioMapDownloadPath+"/mio_tempv2";
		File dirFile = new File(path);
		if(!dirFile.exists()){
			try{
				// mkdir creates only the last directory level, so the download path itself must
				// already exist for the write below to succeed.
				dirFile.mkdir();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// The file at szRootPath is deleted first. A failed delete is logged and does not stop the
		// write.
		File delFile = new File(szRootPath);
		FileOutputStream fos =null;
		OutputStreamWriter out = null;
		try{
			if(delFile.exists()){
				delFile.delete();
			}
		}catch(Exception e){
			MioDownloadService.m_log.writeToLog(String.format("Delete file: %1$s failed.", szRootPath));
			e.printStackTrace();
		}
		
		File file = new File(path+"/Response.xml");
		try{
			// Opening with append set to false truncates any existing Response.xml, so the old
			// content is replaced even when the delete above did not happen.
			fos = new FileOutputStream(file, false);
			out = new OutputStreamWriter(fos);
			out.write(szContent);
			out.flush();
		}catch(Exception e){
			e.printStackTrace();
			// Only a failure to open or write the file returns false; an error while closing it is
			// printed and the method still returns true.
			return false;
		}finally {
			try {
				if (out != null) {
					out.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
}
