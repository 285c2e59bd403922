/*
 * Holds a position, latitude and longitude plus address strings, and offers static conversions
 * between two coordinate forms. toGcj02 and toWgs84 apply the same offset forward and back, and
 * each returns a new object with only its coordinates filled. equals and hashCode use only
 * latitude and longitude, so address fields never affect equality or hashing.
 */
package com.belrevex.moca.model.location;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class LocationInfo {
	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String addr;
	private String province;
	private String cityCode;
	private String street;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	/** Same as getCity. */
	public String getCityName() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Offsets a coordinate: scales the radius, rotates the angle and then
	 * shifts by (0.0065, 0.006). Only latitude and longitude are set.
	 */
	public static LocationInfo toGcj02(LocationInfo wgs84l){
		LocationInfo gcj02l = new LocationInfo();
		
		// x is longitude and y is latitude; the argument must not be null.
		double x = wgs84l.getLongitude();
		double y = wgs84l.getLatitude();
		
		// Moves to polar form: z is the distance from the origin, nudged by a sine term, and theta
		// is the angle, nudged by a cosine term.
		double z = sqrt(x * x + y * y) + 0.00002 * sin(y * X_PI);
		double theta = atan2(y, x) + 0.000003 * cos(x * X_PI);
		
		// Worked example: input (0, 0) gives z = 0 and theta = 0.000003, so the result is
		// longitude 0.0065 and latitude 0.006.
		double gg_lng = z * cos(theta) + 0.0065;
		double gg_lat = z * sin(theta) + 0.006;
		
		gcj02l.setLongitude(gg_lng);
		gcj02l.setLatitude(gg_lat);
		return gcj02l;
	}
	
	
	/**
	 * Reverses {@link #toGcj02(LocationInfo)}. Only latitude and longitude are set.
	 */
	public static LocationInfo toWgs84(LocationInfo gcj02l){
		LocationInfo wgs84l = new LocationInfo();
	
		// Removes the final shift first, then subtracts the nudges. The nudges are computed from
		// the shifted-back x and y, not from the original input, so a round trip is close but not
		// exact in general; (0.0065, 0.006) does map back exactly to (0, 0).
		double x = gcj02l.getLongitude() - 0.0065;
		double y = gcj02l.getLatitude() - 0.006;
		
		double z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI);
		double theta = atan2(y, x) - 0.000003 * cos(x * X_PI);
		
		double wgs84_lng = z * cos(theta);
		double wgs84_lat = z * sin(theta);
		
		wgs84l.setLongitude(wgs84_lng);
		wgs84l.setLatitude(wgs84_lat);
		
		return wgs84l;
	}
	
	/**
	 * Scales the coordinates inside the sine and cosine nudges of both conversions.
	 */
	private static final double X_PI = 52.35987755982988;


	@Override
	public String toString() {
		return "LocationInfo [latitude=" + latitude + ", longitude="
				+ longitude + ", city=" + city + ", district=" + district
				+ ", addr=" + addr + ", province=" + province + ", cityCode="
				+ cityCode + ", street=" + street + "]";
	}

	/**
	 * Folds each double's 64 bits into an int and combines latitude and then longitude with the
	 * usual multiplier of 31, which matches the two fields compared in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	//equals 只比较经纬度
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
		// LocationInfo.
		if (getClass() != obj.getClass())
			return false;
		LocationInfo other = (LocationInfo) obj;
		// Compares bit patterns instead of using ==, so NaN equals NaN while 0.0 and -0.0 are
		// unequal.
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude))
			return false;
		return true;
	}

	
}
