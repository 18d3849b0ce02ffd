/*
 * Parses XML from files into flat ArrayLists of strings. Each value is added in the order its tag
 * appears, and the lists carry no labels. Pull-parser methods take a stream. pullParseXml and
 * pullParseMapLoadXml first read a whole file into memory and pass it as a UTF-8 byte stream,
 * pullParseXml choosing the method by one of the int type constants. The DOM methods build a full
 * Document from a file path instead. Map-load parsing turns each image entry into an
 * "image_file,filesize" string and appends the summed size as a decimal string. Errors are caught
 * and printed, and some are also logged through MioDownloadService.m_log, so callers receive an
 * empty or partial list instead of an exception.
 */
package com.quanotra.MioDownloadV2;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Declares no fields, so calls share no state and can be made in any order on one instance.
 */
public class ParseXML {
	
	/**
	 * Selectors for pullParseXml. Both REGISTER_AP_XML and CHECK_REGISTER_AP_XML route to
	 * parseCheckRegisterAPXml, and a value outside 1 to 6 matches no branch and yields an empty
	 * list.
	 */
	public static final int CHECK_MAP_UPDATE_XML = 1;
	public static final int CHECK_REGISTER_AP_XML = 2;
	public static final int MAPLOAD_XML = 3;
	public static final int REGISTER_AP_XML = 4;
	public static final int APPLY_MAP_UPDATE_XML = 5;
	public static final int GET_CHECKSUM_XML = 6;
	
	/**
	 * Reads the map-load file at filepath fully into memory and hands it to parseMapLoadXml,
	 * passing filter through unchanged. A missing file or a failed read returns the fresh empty
	 * list. Because parseMapLoadXml catches its own exceptions, this catch only sees failures in
	 * opening, reading or decoding the file.
	 */
	public ArrayList pullParseMapLoadXml(String filepath, boolean filter) {
        ArrayList ret = new ArrayList();
        ret.clear();
        // A missing file is logged and the method falls through to return the empty list without
        // trying to parse.
        if (!(new File(filepath).exists()))
			MioDownloadService.m_log.writeToLog(String.format("Can't find parse file: %1$s", filepath));
	    else {
			try {
				FileInputStream fis = new FileInputStream(filepath);
				// The buffer is sized from available() and filled by a single read call before the
				// stream is closed.
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
	    	   	// On API levels 11 and 12 only, the text is decoded again starting at byte offset
	    	   	// 3, so the first three bytes of the file never reach the parser.
	    	   	if ((Build.VERSION.SDK_INT == 11) || (Build.VERSION.SDK_INT == 12))
	    	   	   res = EncodingUtils.getString(buffer, 3, buffer.length - 3, "UTF-8");  	   
	    	   	fis.close();
	    	   	// The decoded text is encoded back to UTF-8 bytes so that it agrees with the
	    	   	// "UTF-8" encoding handed to the parser. The byte-array stream holds no file
	    	   	// handle and needs no closing.
	    	   	ByteArrayInputStream stream = new ByteArrayInputStream(res.getBytes("UTF-8"));
	    	   	ret = parseMapLoadXml(stream, "UTF-8", filter);
			} catch (Exception e) {
				e.printStackTrace();
				MioDownloadService.m_log.writeToLog("Parse MapLoad.xml file failed.");
			}
		}
	    return ret;
    }
  	
    /**
     * Reads the file at filepath into memory the same way as pullParseMapLoadXml, without the
     * API-level offset, then dispatches on type. A missing file, an unknown type or a read failure
     * gives an empty list. Any parse errors are handled inside the chosen parse method.
     */
    public ArrayList pullParseXml(String filepath, int type) {
		ArrayList ret = new ArrayList();
		ret.clear();
		if (!(new File(filepath).exists()))
			MioDownloadService.m_log.writeToLog(String.format("Can't find parse file: %1$s", filepath));
	    else {
			try {
				FileInputStream fis = new FileInputStream(filepath);
				byte[] buffer = new byte[fis.available()];
				fis.read(buffer);
				String res = EncodingUtils.getString(buffer, "UTF-8");
	    	   	fis.close();
	    	   	// getBytes() without a charset uses the platform default, which on Android is
	    	   	// UTF-8, matching the encoding passed to each parser below.
	    	   	ByteArrayInputStream stream = new ByteArrayInputStream(res.getBytes());	    	   	
	    	   	if (type == CHECK_MAP_UPDATE_XML) {
	    	   		ret = parseCheckMapUpdateXml(stream, "UTF-8");
	    	   	} else if (type == CHECK_REGISTER_AP_XML) {
	    	   		ret = parseCheckRegisterAPXml(stream, "UTF-8");
	    	   	} else if (type == MAPLOAD_XML) {
	    	   		// The map-load path through this dispatcher always turns the POI filter on.
	    	   		// Callers who need it off must use pullParseMapLoadXml.
	    	   		ret = parseMapLoadXml(stream, "UTF-8", true);	    	 
	    	   	} else if (type == REGISTER_AP_XML) {
	    	   		ret = parseCheckRegisterAPXml(stream, "UTF-8");	    	   
	    	   	} else if (type == APPLY_MAP_UPDATE_XML) {
	    	   		ret = parseApplyMapUpdateXml(stream, "UTF-8");	    	   	
	    	   	} else if (type == GET_CHECKSUM_XML) {
	    	   		ret = parseCheckSumXml(stream, "UTF-8");    	   	
	    	   	}
			} catch (Exception e) {
				e.printStackTrace();
				MioDownloadService.m_log.writeToLog("Parse xml file failed.");
			}
		}
		return ret;
	}
  	
  	/**
  	 * Returns the map_version attribute of a depth-3 map_version element, scanning the whole
  	 * document. If several match, each overwrites the last, so the final one wins. It returns ""
  	 * when there is no match or the attribute is absent. On a parse error it returns whatever was
  	 * found before the failure.
  	 */
  	public String getMapVersionFromMapLoadXml(InputStream inStream, String encoding) {
		String mapVersion = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        // With namespace awareness on, getName gives the local tag name, and attributes are
	        // looked up with a null namespace throughout this class.
	        factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(inStream, encoding);
	       
	        int event = parser.getEventType();
	        String name;
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	switch (event) {
	                case XmlPullParser.START_DOCUMENT:
	                    break;
	                case XmlPullParser.START_TAG:	
	                	name = parser.getName();
	            		// The root element is depth 1, so depth 3 selects grandchildren of the
	            		// root. The same tag name at any other depth is ignored.
	            		switch (parser.getDepth()) {
	                    // <MiNaviMappingDataBaseSet>
	            			case 3:
		            			if (name.equalsIgnoreCase("map_version")) {
		            				// getAttributeValue returns null for an absent attribute, and
		            				// null is normalised to "" so callers never see null.
		            				mapVersion = parser.getAttributeValue(null, "map_version");
		            				if (mapVersion == null)
										mapVersion = "";
			            		}
		            			break;
	            		}
	            		break;
	                case XmlPullParser.END_TAG:
	                    break;
	                case XmlPullParser.END_DOCUMENT:
	                	return mapVersion;
			} //end switch
	        event = parser.next();  //进入下一个元素并触发相应事件
	        } //end while 	       
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapVersion;
	}
  	
	/**
	 * Collects the text of code and error children of the root (depth 2) and of status, licenseURL
	 * and chksumURL grandchildren (depth 3), in document order. An absent tag adds nothing, so
	 * later values shift forward instead of leaving a gap. For example, root > code "0", then root
	 * > x > status "ok", gives ["0", "ok"].
	 */
	public ArrayList parseCheckRegisterAPXml(InputStream inStream, String encoding) {
		ArrayList ret = new ArrayList();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(inStream, encoding);
	       
	        int event = parser.getEventType();
	        String name;
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	switch (event) {
	                case XmlPullParser.START_DOCUMENT:
	                     // START_DOCUMENT is the first event, so this clear runs before anything
	                     // has been added.
	                     ret.clear();	
	                    break;
	                case XmlPullParser.START_TAG:	
	                	name = parser.getName();
	            		switch (parser.getDepth()) {
	            			case 2:
		            			if (name.equalsIgnoreCase("code")) {	 
		            				// nextText reads the element's text and leaves the parser on
		            				// its end tag, so the next() at the bottom of the loop resumes
		            				// after the element. An element with child elements instead of
		            				// plain text makes nextText throw, and the outer catch then
		            				// returns the list gathered so far.
		            				String code = parser.nextText();
									if (code == null)
										ret.add("");
									else
										ret.add(code);											
		                    	} else if (name.equalsIgnoreCase("error")) {
		                    		String error = parser.nextText();
									if (error == null)
										ret.add("");
									else
										ret.add(error);				
		                    	}	
		            			break;
		            		case 3:
		                    	if (name.equalsIgnoreCase("status")) {	 
		                    		String status = parser.nextText();
									if (status == null)
										ret.add("");
									else
										ret.add(status);											
			                    } else if (name.equalsIgnoreCase("licenseURL")) {
			                    	// The match ignores case, so both licenseURL and licenseUrl
			                    	// tags are collected here.
			                    	String licenceUrl = parser.nextText();
									if (licenceUrl == null)
										ret.add("");
									else
										ret.add(licenceUrl);				
			                    } else if (name.equalsIgnoreCase("chksumURL")) {
			                    	String chksumURL = parser.nextText();
									if (chksumURL == null)
										ret.add("");
									else
										ret.add(chksumURL);		
				                }
		                    	break;
	            		} // end switch (parser.getDepth())	   
	            		break;
	                case XmlPullParser.END_TAG:
	                    break;
	                case XmlPullParser.END_DOCUMENT:
	                	return ret;
			} //end switch
	        event = parser.next();
	        } //end while 	       
		
		} catch (Exception e) {
			// Any exception, including malformed XML, is printed and the partially filled list is
			// returned as is.
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Collects code and error at depth 2, version and regionid at depth 3, and licenseUrl at depth
	 * 4, in document order. Example: root > code "0", root > a > version "5", root > a > regionid
	 * "7", root > a > b > licenseUrl "u" gives ["0", "5", "7", "u"].
	 */
	public ArrayList parseApplyMapUpdateXml(InputStream inStream, String encoding) {
		ArrayList ret = new ArrayList();
		try {
			String name;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(inStream, encoding);
	       
	        int event = parser.getEventType();
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	switch (event) {
	                case XmlPullParser.START_DOCUMENT:
	                     ret.clear();	
	                    break;
	                case XmlPullParser.START_TAG:	
	                	name = parser.getName();
	            		switch (parser.getDepth()) {
	            			case 2:
		            			if (name.equalsIgnoreCase("code")) {	 
		            				String code = parser.nextText();
									if (code == null)
										ret.add("");
									else
										ret.add(code);											
		                    	} else if (name.equalsIgnoreCase("error")) {
		                    		String error = parser.nextText();
									if (error == null)
										ret.add("");
									else
										ret.add(error);				
		                    	}	
		            			break;
		                    case 3:
		                    	if (name.equalsIgnoreCase("version")) {	 
		                    		String verion = parser.nextText();
									if (verion == null)
										ret.add("");
									else
										ret.add(verion);											
			                    } else if (name.equalsIgnoreCase("regionid")) {
			                    	String regionid = parser.nextText();
									if (regionid == null)
										ret.add("");
									else
										ret.add(regionid);				
			                    }
		                    	break;
		                    // Each depth-4 licenseUrl adds its own entry, so several URLs produce
		                    // several trailing values.
		                    case 4:
		                    	if (name.equalsIgnoreCase("licenseUrl")) {
		                    		String licenseUrl = parser.nextText();
									if (licenseUrl == null)
										ret.add("");
									else
										ret.add(licenseUrl);				
			                    }
		                    	break;
	            		} // end switch (parser.getDepth())	   
	            		break;
	                case XmlPullParser.END_TAG:
	                    break;
	                case XmlPullParser.END_DOCUMENT:
	                	return ret;
			} //end switch
	        event = parser.next();
	        } //end while 	       
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
 	
 	
	/**
	 * Collects code and error at depth 2 and mapload, version, payFlag and regionid at depth 3.
	 * Values come out in document order, not in the order the branches are written. If version
	 * precedes mapload in the XML, version is listed first.
	 */
	public ArrayList parseCheckMapUpdateXml(InputStream inStream, String encoding) {
  		ArrayList ret = new ArrayList();
  		try {
  			String name;
  			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
  	        factory.setNamespaceAware(true);
  	        XmlPullParser parser = factory.newPullParser();
  	        parser.setInput(inStream, encoding);
  	       
  	        int event = parser.getEventType();
  	        while (event != XmlPullParser.END_DOCUMENT) {
  	        	switch (event) {
  	                case XmlPullParser.START_DOCUMENT:
  	                     ret.clear();	
  	                    break;
  	                case XmlPullParser.START_TAG:	
  	                	name = parser.getName();
  	            		switch (parser.getDepth()) {
  	            			case 2:
  		            			if (name.equalsIgnoreCase("code")) {	 
  		            				String code = parser.nextText();
  									if (code == null)
  										ret.add("");
  									else
  										ret.add(code);											
  		                    	} else if (name.equalsIgnoreCase("error")) {
  		                    		String error = parser.nextText();
  									if (error == null)
  										ret.add("");
  									else
  										ret.add(error);				
  		                    	}	
  		            			break;
  		                    case 3:
  		                    	if (name.equalsIgnoreCase("mapload")) {	 
  		                    		String mapload = parser.nextText();
  									if (mapload == null)
  										ret.add("");
  									else
  										ret.add(mapload);											
  			                    } else if (name.equalsIgnoreCase("version")) {
  			                    	String version = parser.nextText();
  									if (version == null)
  										ret.add("");
  									else
  										ret.add(version);				
  			                    } else if (name.equalsIgnoreCase("payFlag")) {
  			                    	String payFlag = parser.nextText();
  									if (payFlag == null)
  										ret.add("");
  									else
  										ret.add(payFlag);				
  			                    } else if (name.equalsIgnoreCase("regionid")) {
  			                    	String regionid = parser.nextText();
  									if (regionid == null)
  										ret.add("");
  									else
  										ret.add(regionid);				
  			                    }
  		                    	break;
  	            		} // end switch (parser.getDepth())	   
  	            		break;
  	                case XmlPullParser.END_TAG:
  	                    break;
  	                case XmlPullParser.END_DOCUMENT:
  	                	return ret;
  			} //end switch
  	        event = parser.next();
  	        } //end while 	       
 		
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return ret;
 	}
 	
 	/**
 	 * Collects code and error at depth 2 and status at depth 3. For example, root > code "0" and
 	 * root > a > status "1" give ["0", "1"].
 	 */
 	public ArrayList parseCheckSumXml(InputStream inStream, String encoding) {
 		ArrayList ret = new ArrayList();
 		try {
 			String name;
 			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
 	        factory.setNamespaceAware(true);
 	        XmlPullParser parser = factory.newPullParser();
 	        parser.setInput(inStream, encoding);
 	       
 	        int event = parser.getEventType();
 	        while (event != XmlPullParser.END_DOCUMENT) {
 	        	switch (event) {
 	                case XmlPullParser.START_DOCUMENT:
 	                     ret.clear();	
 	                    break;
 	                case XmlPullParser.START_TAG:	
 	                	name = parser.getName();
 	            		switch (parser.getDepth()) {
 	            			case 2:
 		            			if (name.equalsIgnoreCase("code")) {	 
 		            				String code = parser.nextText();
 									if (code == null)
 										ret.add("");
 									else
 										ret.add(code);											
 		                    	} else if (name.equalsIgnoreCase("error")) {
 		                    		String error = parser.nextText();
 									if (error == null)
 										ret.add("");
 									else
 										ret.add(error);				
 		                    	}	
 		            			break;
 		                    case 3:
 		                    	if (name.equalsIgnoreCase("status")) {	 
 		                    		String status = parser.nextText();
 									if (status == null)
 										ret.add("");
 									else
 										ret.add(status);											
 			                    } 
 		                    	break;
 	            		} // end switch (parser.getDepth())	   
 	            		break;
 	                case XmlPullParser.END_TAG:
 	                    break;
 	                case XmlPullParser.END_DOCUMENT:
 	                	return ret;
 			} //end switch
 	        event = parser.next();
 	        } //end while 	       
 		
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return ret;
 	}
	
	/**
	 * Walks a map-load manifest and lists its map_version value and an "image_file,filesize"
	 * string per image element, then the sum of all counted sizes as the final item. Example:
	 * map_version "v", BaseMap a/100, DetailedMap b/300 with TrafficImage c/20, gives ["v",
	 * "a,100", "b,300", "c,20", "420"]. With filter on, a POIMap whose Type child is 3D_Landmark
	 * or Travel_book is added and then removed again.
	 */
	public ArrayList parseMapLoadXml(InputStream inStream, String encoding, boolean filter) {
		ArrayList ret = new ArrayList();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(inStream, encoding);
	       
	        int event = parser.getEventType();
	        // Sizes are summed in a long, so totals above the int range are counted exactly.
	        long total_size = 0;
	        String name;
	        // size of the last POIMap entry, taken back out if its type is filtered
	        long imagesize_poi = 0;
	        while (event != XmlPullParser.END_DOCUMENT) {
	        	switch (event) {
	                case XmlPullParser.START_DOCUMENT:
	                     ret.clear();	
	                    break;
	                case XmlPullParser.START_TAG:	
	                	name = parser.getName();
	            		switch (parser.getDepth()) {
	                    // <MiNaviMappingDataBaseSet>
	            			case 3:
		            			if (name.equalsIgnoreCase("map_version")) {
		            				// Each depth-3 element other than POIMap sets imagesize_poi to
		            				// 0, so a filtered Type read after it subtracts nothing from
		            				// total_size.
		            				imagesize_poi = 0L;
		            				String map_version = parser.getAttributeValue(null, "map_version");
		            				if (map_version == null)
										ret.add("");
									else
										ret.add(map_version);
			            		} else if (name.equalsIgnoreCase("BaseMap")) {
			            			imagesize_poi = 0L;
			            			String image_file = parser.getAttributeValue(null, "image_file");
		                    		String filesize = parser.getAttributeValue(null, "filesize");
									// A missing image_file becomes "", giving entries such as
									// ",100".
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);							
									// filesize is trimmed before parsing, so " 100 " adds 100. A
									// non-numeric value throws NumberFormatException, and the
									// outer catch then returns the list without any total.
									total_size += Long.parseLong(filesize.trim());
		                    	} else if (name.equalsIgnoreCase("DetailedMap")) {
		                    		imagesize_poi = 0L;
		                    		String image_file = parser.getAttributeValue(null, "image_file");
		                    		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);									
									total_size += Long.parseLong(filesize.trim());
			                    } else if (name.equalsIgnoreCase("IDXMap")) {
			                    	imagesize_poi = 0L;
			                    	String image_file = parser.getAttributeValue(null, "image_file");
		                    		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);						
									total_size += Long.parseLong(filesize.trim());
			                    } else if (name.equalsIgnoreCase("APTMap")) {
			                    	imagesize_poi = 0L;
			                    	String image_file = parser.getAttributeValue(null, "image_file");
		                    		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);							
									total_size += Long.parseLong(filesize.trim());
			                    } else if (name.equalsIgnoreCase("POIMap")) {
			                    	String image_file = parser.getAttributeValue(null, "image_file");
		                    		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);		
									// The POIMap size is remembered so that a following Type child
									// can take it back out of the total.
									imagesize_poi = Long.parseLong(filesize.trim());
									total_size += imagesize_poi;
			                    } else {
			                    	imagesize_poi = 0L;
			                    }
		                    	break;
	            			// Depth-4 tags are matched by name only. TrafficImage, HistoricalImage
	            			// and APTNameImage are counted under whichever depth-3 element
	            			// contains them.
	            			case 4:
	            				// <DetailedMap> child items
	                        	if (name.equalsIgnoreCase("TrafficImage")) {
	                        		String image_file = parser.getAttributeValue(null, "image_file");
	                        		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);	
									total_size += Long.parseLong(filesize.trim());
				                } else if (name.equalsIgnoreCase("HistoricalImage")) {
				                	String image_file = parser.getAttributeValue(null, "image_file");
			                		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);							
									total_size += Long.parseLong(filesize.trim());
				                } else if (name.equalsIgnoreCase("APTNameImage")) {
				                	String image_file = parser.getAttributeValue(null, "image_file");
			                		String filesize = parser.getAttributeValue(null, "filesize");
									if (image_file == null) {
										image_file = "";
									}
									ret.add(image_file + "," + filesize);				
									total_size += Long.parseLong(filesize.trim());
			                    } else if(name.equalsIgnoreCase("Type")) {
			                    	// A Type with no type attribute becomes "", which matches
			                    	// neither filtered value and keeps the entry.
			                    	String poiType = parser.getAttributeValue(null, "type");	
			                    	if (poiType == null)
										poiType = "";
							    	// With filter on, a 3D_Landmark or Travel_book Type drops the
							    	// entry added last and subtracts imagesize_poi. For example,
							    	// POIMap filesize "500" adds 500; a following Type 3D_Landmark
							    	// then removes that entry and subtracts 500, a net change of
							    	// 0. The size is then set to -1, so a further Type of the same
							    	// POIMap removes nothing.
							    	if (filter && imagesize_poi >= 0 && (poiType.equalsIgnoreCase("3D_Landmark") || poiType.equalsIgnoreCase("Travel_book"))) {
							    		ret.remove(ret.size() - 1);
							    		total_size -= imagesize_poi;
							    		imagesize_poi = -1L;
							    	}		
			                    }		
		                    	break;	                    	
	            		} // end switch (parser.getDepth())	   
	            		break;
	                case XmlPullParser.END_TAG:
	                    break;
	                case XmlPullParser.END_DOCUMENT:
	                	ret.add(Long.toString(total_size));
	                	return ret;
			} //end switch
	        event = parser.next();
	        } //end while 	       
	        // After the last event the total is appended once as the final item. An exception
	        // earlier in the walk skips this step.
	        ret.add(Long.toString(total_size));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
  	
  	
  	/**
  	 * Parses the file at strxml with DOM and, for each response element below the root, adds seven
  	 * values in a fixed order: mapload, version, payFlag, regionid, FUD, code, error. An absent
  	 * element gives "". The list therefore holds seven entries per response, for example fourteen
  	 * for two responses.
  	 */
  	public ArrayList domParseXML(String strxml) {
		Document document = null;
		// A missing file is only logged here, not returned early. Parsing then fails and the outer
		// catch returns the empty list.
		if (!(new File(strxml).exists()))
			MioDownloadService.m_log.writeToLog(String.format("Can't find parse file: %1$s", strxml));
		ArrayList ret = new ArrayList();
		ret.clear();
		try {			
			File file = new File(strxml);				
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();			
			}			
			
			// Parse and IO errors are printed and leave document null, so the next call throws
			// into the outer catch and the list stays empty.
			try {
				document = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Element root = document.getDocumentElement();			
			// getElementsByTagName searches descendants only, so a root element that is itself
			// named response is not counted.
			NodeList response_nodeLst = root.getElementsByTagName("response");
			int nResponse = 0;
			try {
				nResponse = response_nodeLst.getLength();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Zero matches are logged, and the loop below then adds nothing.
			if (nResponse == 0)
				MioDownloadService.m_log.writeToLog("Parse xml file failed, nodelist == 0.");
			
			for (int j = 0; j < nResponse; j++) {
				Element response_element = (Element) response_nodeLst.item(j);
				
				// item(0) takes the first match in document order at any nesting depth, or null
				// when there is none.
				Element mapload_nodeElmt = (Element) response_element.getElementsByTagName("mapload").item(0);
				Element version_nodeElmt = (Element) response_element.getElementsByTagName("version").item(0);  
				Element payFlag_nodeElmt = (Element) response_element.getElementsByTagName("payFlag").item(0); 
				Element regionId_nodeElmt = (Element) response_element.getElementsByTagName("regionid").item(0);
				Element fud_nodeElmt = (Element) response_element.getElementsByTagName("FUD").item(0);
				Element code_nodeElmt = (Element) response_element.getElementsByTagName("code").item(0);
				Element error_nodeElmt = (Element) response_element.getElementsByTagName("error").item(0);
				
				 if (mapload_nodeElmt != null) {					
					// The stored value is the node value of the element's first child, which is
					// its text when the element starts with text.
					ret.add(mapload_nodeElmt.getFirstChild().getNodeValue());						
				 }
				 else{ret.add("");}
				 
				 if (version_nodeElmt != null) {					
					ret.add(version_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				 
				 if (payFlag_nodeElmt != null) {					
						ret.add(payFlag_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				 
				 if (regionId_nodeElmt != null) {					
						ret.add(regionId_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				 
				 if (fud_nodeElmt != null) {					
						ret.add(fud_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				 
				 if (code_nodeElmt != null) {					
						ret.add(code_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				 
				 if (error_nodeElmt != null) {					
						ret.add(error_nodeElmt.getFirstChild().getNodeValue());						
				 } else{ret.add("");}
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	
	/**
	 * For every MiNaviMappingDataBase inside every MiNaviMappingDataBaseSet, adds map_version and
	 * then entries for BaseMap, DetailedMap, TrafficImage, HistoricalImage, IDXMap, APTMap,
	 * APTNameImage and each POIMap, followed by the running total. All of these elements must be
	 * present. A missing one throws, and the outer catch logs the error and returns the list built
	 * so far.
	 */
	public ArrayList domParseMapLoadXML(String strxml, boolean filter) {
		Document document = null;
		ArrayList ret = new ArrayList();
		ret.clear();
		try {
			// total_size is declared outside both loops, so each appended total is cumulative. If
			// the first database sums to 300 and the second to 200, the totals read "300" and then
			// "500".
			long total_size = 0;
			ret.clear();
			File file = new File(strxml);				
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();			 
			}
			
			try {
				document = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Element root = document.getDocumentElement();		
			NodeList mappingdatabaseSet_nodeLst = root.getElementsByTagName("MiNaviMappingDataBaseSet");		
			
			for (int i = 0; i < mappingdatabaseSet_nodeLst.getLength(); i++) {
				NodeList mappingdatabase_nodeLst = ((Element) mappingdatabaseSet_nodeLst.item(i)).getElementsByTagName("MiNaviMappingDataBase");
				
				for (int j = 0; j < mappingdatabase_nodeLst.getLength(); j++) {
					Element mappingdatabase_element = (Element) mappingdatabase_nodeLst.item(j);
										
					Element mapversion_nodeElmt = (Element) mappingdatabase_element.getElementsByTagName("map_version").item(0);
					Element basemap_nodeElmt = (Element) mappingdatabase_element.getElementsByTagName("BaseMap").item(0);  
					Element detailedmap_nodeElmt = (Element) mappingdatabase_element.getElementsByTagName("DetailedMap").item(0);
					Element idxmap_nodeElmt = (Element) mappingdatabase_element.getElementsByTagName("IDXMap").item(0);
					Element aptmap_nodeElmt = (Element) mappingdatabase_element.getElementsByTagName("APTMap").item(0);
					
					// getAttribute returns "" for an absent attribute. An empty image_file is kept
					// as is, but an empty filesize fails parseLong and ends the parse through the
					// outer catch.
					String mapversion = mapversion_nodeElmt.getAttribute("map_version");
					ret.add(mapversion);
					
					String image_file = basemap_nodeElmt.getAttribute("image_file");
					String filesize = basemap_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					image_file = detailedmap_nodeElmt.getAttribute("image_file");
					filesize = detailedmap_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					// These lookups search every descendant of DetailedMap and take the first
					// TrafficImage and HistoricalImage found at any depth.
					Element trafficImg_nodeElmt = (Element) detailedmap_nodeElmt.getElementsByTagName("TrafficImage").item(0);
					Element histroyImg_nodeElmt = (Element) detailedmap_nodeElmt.getElementsByTagName("HistoricalImage").item(0);
					image_file = trafficImg_nodeElmt.getAttribute("image_file");
					filesize = trafficImg_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					image_file = histroyImg_nodeElmt.getAttribute("image_file");
					filesize = histroyImg_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					image_file = idxmap_nodeElmt.getAttribute("image_file");
					filesize = idxmap_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					image_file = aptmap_nodeElmt.getAttribute("image_file");
					filesize = aptmap_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					Element aptNameImg_nodeElmt = (Element) aptmap_nodeElmt.getElementsByTagName("APTNameImage").item(0);					
					image_file = aptNameImg_nodeElmt.getAttribute("image_file");
					filesize = aptNameImg_nodeElmt.getAttribute("filesize");
					ret.add(image_file + "," + filesize);
					total_size += Long.parseLong(filesize.trim());
					
					NodeList poimap_nodeLst = mappingdatabase_element.getElementsByTagName("POIMap");
					for (int k = 0; k < poimap_nodeLst.getLength(); k++) {
						Element poimap_element = (Element) poimap_nodeLst.item(k);
						// Each POIMap needs a Type descendant, and only the first one decides
						// whether the map is filtered.
						Element poimapty_nodeElmt = (Element) poimap_element.getElementsByTagName("Type").item(0);
						String poimaptype = poimapty_nodeElmt.getAttribute("type");
						// With filter on, a 3D_Landmark or Travel_book POIMap is skipped before
						// anything is added, so neither its entry nor its size is counted. With
						// filter off, it is listed like any other POIMap.
						if (poimaptype.equalsIgnoreCase("Travel_book") || poimaptype.equalsIgnoreCase("3D_Landmark")) {
							if (filter)
								continue;
						}
						image_file = poimap_element.getAttribute("image_file");
						filesize = poimap_element.getAttribute("filesize");
						ret.add(image_file + "," + filesize);
						total_size += Long.parseLong(filesize.trim());
					}
					
					// One total is appended per database, right after that database's entries.
					ret.add(Long.toString(total_size));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The log line carries the exception text, which shows which element or size was
			// missing or malformed.
			MioDownloadService.m_log.writeToLog(String.format("Parse MapLoad.xml failed: %1$s", e.toString()));
		}
		return ret;
	}

 	
 	/**
 	 * For each response element below the root, adds mapload, version, payFlag, code and error in
 	 * that order, with "" for an absent one, and then every licenseUrl value in the document. For
 	 * example, one response and two licenseUrl elements give seven entries.
 	 */
 	public ArrayList domParseApplyMapXML(String strxml) {
		Document document = null;
		ArrayList ret = new ArrayList();
		ret.clear();
		try {
			File file = new File(strxml);				
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();			 
			}
			
			try {
				document = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Element root = document.getDocumentElement();			
			NodeList response_nodeLst = root.getElementsByTagName("response");
			
			for (int i = 0; i < response_nodeLst.getLength(); i++) {
				Element response_element = (Element) response_nodeLst.item(i);
				
				Element mapload_nodeElmt = (Element) response_element.getElementsByTagName("mapload").item(0);
				Element version_nodeElmt = (Element) response_element.getElementsByTagName("version").item(0);  
				Element payFlag_nodeElmt = (Element) response_element.getElementsByTagName("payFlag").item(0); 
				Element code_nodeElmt = (Element) response_element.getElementsByTagName("code").item(0);
				Element error_nodeElmt = (Element) response_element.getElementsByTagName("error").item(0);
				
				if (mapload_nodeElmt != null) {					
					ret.add(mapload_nodeElmt.getFirstChild().getNodeValue());						
				} else{
					ret.add("");
				}
				
				if (version_nodeElmt != null) {					
					ret.add(version_nodeElmt.getFirstChild().getNodeValue());						
				} else{
					ret.add("");
				}
				
				if (payFlag_nodeElmt != null) {					
					ret.add(payFlag_nodeElmt.getFirstChild().getNodeValue());						
				 } else{
				ret.add("");
				 }
				
				if (code_nodeElmt != null) {					
					ret.add(code_nodeElmt.getFirstChild().getNodeValue());						
				} else{ret.add("");}
				
				if (error_nodeElmt != null) {					
					ret.add(error_nodeElmt.getFirstChild().getNodeValue());						
				 } else{
				ret.add("");}
				
				// licenseUrl is searched from the root, not from the current response, so each
				// response repeats every URL in the document. DOM tag matching is case-sensitive,
				// so only the exact spelling licenseUrl is found.
				NodeList licenseUrl_nodeElmt = root.getElementsByTagName("licenseUrl");
				for (int j = 0; j < licenseUrl_nodeElmt.getLength(); j++) {
					Element searchNode_Elmt = (Element) licenseUrl_nodeElmt.item(j);
					if (searchNode_Elmt != null) {
						ret.add(searchNode_Elmt.getFirstChild().getNodeValue());
					}					
				}				
			}							
		} catch (Exception e) {
			e.printStackTrace();
		}

 		return ret;
 	} 	
  	
  	/**
  	 * Returns the text of the first result element under an ans1 element below the root. It
  	 * returns "" when there is no ans1, when the document cannot be parsed, or on any other
  	 * exception.
  	 */
  	public String domParseSessionXML(String strxml) {
		Document document = null;
		String ret = "";			
		try {			
			File file = new File(strxml);				
			DocumentBuilderFactory factory  = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();			
			}			
			
			try {
				document = builder.parse(file);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Element root = document.getDocumentElement();			
			NodeList response_nodeLst = root.getElementsByTagName("ans1");
				
			for (int i = 0; i < response_nodeLst.getLength(); i++) {
				Element response_element = (Element) response_nodeLst.item(i);					
				Element result_nodeElmt = (Element) response_element.getElementsByTagName("result").item(0);

				if (result_nodeElmt != null) {
					// Each ans1 overwrites ret, so the last ans1 decides the result, and an ans1
					// without a result element resets it to "".
					ret = result_nodeElmt.getFirstChild().getNodeValue();
				}
				else{
					ret ="";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
