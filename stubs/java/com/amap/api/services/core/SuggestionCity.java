// Stand-in for the AMap search SDK: a city suggested when a POI search finds nothing (the stand-in suggests none).
package com.amap.api.services.core;

public class SuggestionCity {
}
