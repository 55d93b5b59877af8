// Stand-in for com.amap.api.services.core.SuggestionCity of the AMap search SDK: a city where a
// keyword that found nothing in the asked city does have matches.
package com.amap.api.services.core;

public class SuggestionCity {
	private final String cityName;
	private final int suggestionNum;

	public SuggestionCity(String cityName, int suggestionNum) {
		this.cityName = cityName;
		this.suggestionNum = suggestionNum;
	}
}
