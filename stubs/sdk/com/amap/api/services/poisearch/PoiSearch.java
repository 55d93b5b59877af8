// Stand-in for com.amap.api.services.poisearch.PoiSearch of the (old) AMap search SDK: keyword place
// search. It searches the stand-in's place table (PlaceTable) instead of AMap's servers: places of
// the query's city whose name (first) or address contains the keyword, nearest to the device
// position first; when the city has none, the other cities with matches come back as suggestions.
// The result arrives on the main Looper with rCode 0.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String queryString;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String queryString, String category, String city) {
			this.queryString = queryString;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final OnPoiSearchListener l = listener;
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onPoiSearched(search(q), 0);
				}
			}
		});
	}

	private static PoiResult search(Query q) {
		List<PlaceTable.Place> inCity = new ArrayList<PlaceTable.Place>();
		Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
		for (PlaceTable.Place p : PlaceTable.match(q.queryString, false)) {
			if (PlaceTable.inCity(p, q.city)) {
				inCity.add(p);
			} else {
				Integer n = otherCities.get(p.city);
				otherCities.put(p.city, n == null ? 1 : n + 1);
			}
		}
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		int from = Math.max(0, q.pageNum) * q.pageSize;
		for (int i = from; i < inCity.size() && i < from + q.pageSize; i++) {
			PlaceTable.Place p = inCity.get(i);
			pois.add(new PoiItem(p.name, p.city, new LatLonPoint(p.lat, p.lon)));
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (inCity.isEmpty()) {
			for (Map.Entry<String, Integer> e : otherCities.entrySet()) {
				suggestions.add(new SuggestionCity(e.getKey(), e.getValue()));
			}
		}
		return new PoiResult(q, pois, suggestions);
	}
}
