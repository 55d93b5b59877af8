// Stand-in helper (no counterpart in the AMap SDK): the small table of places that the AMap search,
// geocoding and location stand-ins search instead of AMap's servers. The table is the classpath
// resource "places.json" if present, else the file stubs/sdk/places.json; each entry has name,
// address, city (named without 市, as the app reads it), lat, lon (GCJ-02). The device position
// is read from System properties:
//   stub.location.lat, stub.location.lon  - the position (both needed, else there is no position)
//   stub.location.city, stub.location.address - optional; when unset they come from the nearest place
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

	/** One row of the table. */
	public static final class Place {
		public final String name;
		public final String address;
		public final String city;
		public final double lat;
		public final double lon;

		Place(String name, String address, String city, double lat, double lon) {
			this.name = name;
			this.address = address;
			this.city = city;
			this.lat = lat;
			this.lon = lon;
		}
	}

	private static List<Place> places;

	private PlaceTable() {
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			places = load();
		}
		return places;
	}

	private static List<Place> load() {
		List<Place> list = new ArrayList<Place>();
		try {
			InputStream in = PlaceTable.class.getClassLoader().getResourceAsStream("places.json");
			if (in == null) {
				File file = new File("stubs/sdk/places.json");
				if (!file.exists()) {
					return list;
				}
				in = new FileInputStream(file);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new Place(o.optString("name"), o.optString("address"), o.optString("city"),
						o.optDouble("lat"), o.optDouble("lon")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The place nearest to the point, or null when the table is empty. */
	public static Place nearest(double lat, double lon) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = distance(lat, lon, p.lat, p.lon);
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}

	/** True when a city name given by a caller ("北京", "北京市") names the place's city; blank matches all. */
	public static boolean inCity(Place p, String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		String c = trimCity(city);
		String pc = trimCity(p.city);
		return c.length() > 0 && (pc.startsWith(c) || c.startsWith(pc));
	}

	private static String trimCity(String city) {
		String c = city.trim();
		if (c.endsWith("市")) {
			c = c.substring(0, c.length() - 1);
		}
		return c;
	}

	/**
	 * Places whose name or address contains the keyword (case-insensitive), names first; within
	 * each group ordered by distance from the device position when one is set.
	 */
	public static List<Place> match(String keyword, boolean nameOnly) {
		final List<Place> byName = new ArrayList<Place>();
		List<Place> byAddress = new ArrayList<Place>();
		String key = keyword == null ? "" : keyword.trim().toLowerCase();
		if (key.length() == 0) {
			return byName;
		}
		for (Place p : all()) {
			if (p.name.toLowerCase().contains(key)) {
				byName.add(p);
			} else if (!nameOnly && p.address.toLowerCase().contains(key)) {
				byAddress.add(p);
			}
		}
		sortByDistance(byName);
		sortByDistance(byAddress);
		byName.addAll(byAddress);
		return byName;
	}

	private static void sortByDistance(List<Place> list) {
		final double[] here = devicePosition();
		if (here == null) {
			return;
		}
		Collections.sort(list, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(here[0], here[1], a.lat, a.lon), distance(here[0], here[1], b.lat, b.lon));
			}
		});
	}

	/** {lat, lon} from stub.location.lat / stub.location.lon, or null when not set or not numbers. */
	public static double[] devicePosition() {
		String lat = System.getProperty("stub.location.lat");
		String lon = System.getProperty("stub.location.lon");
		if (lat == null || lon == null) {
			return null;
		}
		try {
			return new double[] { Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Runs the task on the main Looper, after the caller returns (as the SDK's callbacks do). */
	public static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
