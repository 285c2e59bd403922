/*
 * Parses a plist-style XML stream with a SAX parser driven by PlistHandler, then converts the
 * handler's array result into a list of Province. The stream is closed in the finally block
 * whether parsing succeeds or fails. A parser-configuration, SAX or I/O failure prints its stack
 * trace and returns null.
 */
package com.belrevex.moca.util;

import com.belrevex.moca.model.Province;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XMLParserUtil {
	
	public static ArrayList<Province> getCityList(InputStream inputStream) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			PlistHandler handler = new PlistHandler();
			parser.parse(inputStream, handler);
			return convertArrayToDistrictList((ArrayList<Object>) handler.getArrayResult());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 将ArrayList&lt;Object&gt;对象解析器Province
	 */
	private static ArrayList<Province> convertArrayToDistrictList(
			ArrayList<Object> districtArrayList) {
		ArrayList<Province> areas = new ArrayList<Province>();
		for (int i = 0; i < districtArrayList.size(); i++) {
			Province data = new Province();
			HashMap<String, Object> hashMap = (HashMap<String, Object>) districtArrayList
					.get(i);
			// Each array entry must be a map holding a "state" value and a "cities" list of
			// strings, and that list is passed to setCities.
			data.setName(hashMap.get("state").toString());
			@SuppressWarnings("unchecked")
			ArrayList<String> cities = (ArrayList<String>) hashMap
					.get("cities");
			data.setCities(cities);
			areas.add(data);
		}
		return areas;
	}
}
