package com.belrevex.moca.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.TitledItems;

/**
 * Reads the city list (assets/citylist.plist: an array of dicts with a "state" string and a
 * "cities" array) into titled lists: title = state, items = its cities.
 */
public class PlistParser {

	/**
	 * The provinces in file order; an empty list when the stream cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<TitledItems> parse(InputStream in) {
		ArrayList<TitledItems> result = new ArrayList<TitledItems>();
		try {
			PlistHandler handler = new PlistHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			Object array = handler.getArrayResult();
			if (array == null) {
				return result;
			}
			for (Object entry : (ArrayList<Object>) array) {
				if (!(entry instanceof HashMap)) {
					continue;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) entry;
				TitledItems item = new TitledItems();
				item.setTitle(map.get("state") == null ? "" : map.get("state").toString());
				ArrayList<String> cities = new ArrayList<String>();
				Object list = map.get("cities");
				if (list instanceof ArrayList) {
					for (Object city : (ArrayList<Object>) list) {
						cities.add(String.valueOf(city));
					}
				}
				item.setItems(cities);
				result.add(item);
			}
		} catch (Exception e) {
			LogUtil.error("PlistParser", "cannot read plist: " + e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (java.io.IOException ignored) {
			}
		}
		return result;
	}
}
