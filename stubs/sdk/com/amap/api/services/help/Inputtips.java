// Stand-in for com.amap.api.services.help.Inputtips of the (old) AMap search SDK: keyword
// suggestions while typing. It suggests the names of the stand-in's place table (PlaceTable) that
// contain the keyword, places of the given city first, nearest to the device position first. The
// list arrives on the main Looper with rCode 0.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		final List<Tip> tips = new ArrayList<Tip>();
		List<Tip> otherCities = new ArrayList<Tip>();
		for (PlaceTable.Place p : PlaceTable.match(keyword, true)) {
			if (PlaceTable.inCity(p, city)) {
				tips.add(new Tip(p.name));
			} else {
				otherCities.add(new Tip(p.name));
			}
		}
		tips.addAll(otherCities);
		PlaceTable.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetInputtips(tips, 0);
				}
			}
		});
	}
}
