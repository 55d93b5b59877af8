/*
 * List adapter that draws one row per game tutorial from a list it shares with the caller, so
 * changes made there show after notifyDataSetChanged. getView reuses rows through a holder kept in
 * the view tag, fills title, city and ability, then sets age and distance and starts the cover
 * image load. Because rows are recycled, most fields are written again on every bind, with blank
 * text when data is missing, and the distance views are hidden or shown each time.
 */
package cn.melsarel.sns.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionLocationGaoDe;
import cn.melsarel.sns.activity.toy.BaseListAdapter;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.config.UilConfig;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.string.StringUtils;

import com.amap.api.maps2d.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseListAdapter{
	private ArrayList<GameTutorialsData> dataList;
	public double longitude;
	public double latitude;
	private int max_age = 12*16;

	public SearchResultAdapter(Context context, ArrayList<GameTutorialsData> dataList) {
		super(context);
		this.dataList = dataList;
	}
	@Override
	public Object getItem(int position) {
		// When no list was given, items and count fall back to the base adapter.
		if(dataList!=null){
			return dataList.get(position);
		}
		return super.getItem(position);
	}
	@Override
	public int getCount() {
		if(dataList!=null){
			return dataList.size();
		}
		return super.getCount();
	}
	
	private long cur;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise its holder comes
		// back from the tag, saving the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.search_result_item, null);
			holder = new ViewHoler();
			convertView.setTag(holder);
			
			holder.imgIv = (ImageView) convertView.findViewById(R.id.search_result_item_img);
			holder.titleTx = (TextView) convertView.findViewById(R.id.search_result_item_title);
			holder.abilityTx = (TextView) convertView.findViewById(R.id.search_result_item_ability);
			holder.ageValueTx = (TextView) convertView.findViewById(R.id.search_result_item_age_tx);
			holder.ageUnitTx = (TextView) convertView.findViewById(R.id.search_result_item_age2_tx);
			holder.cityTx = (TextView) convertView.findViewById(R.id.search_result_item_address_tx);
			holder.distanceTx = (TextView) convertView.findViewById(R.id.search_result_item_distance_tx);
			holder.addrVerticalIcon = convertView.findViewById(R.id.search_result_item_addr_vertical);
			holder.addrLocationIcon = convertView.findViewById(R.id.search_result_item_addr_location);
			holder.addressWrapView = convertView.findViewById(R.id.search_result_item_address_wrap);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		GameTutorialsData data = dataList.get(position);
		holder.titleTx.setText(data.title);
		if(!StringUtils.isBlank(data.city)){
			holder.cityTx.setText(data.city);
		}else{
			holder.cityTx.setText("");
		}
		
		if(data.ability !=null){
			holder.abilityTx.setText(GameTutorialsData.getCategory(data.ability));
		}else{
			holder.abilityTx.setText("");
		}
		setDistance(holder, data.latitude, data.longitude);
		setAge(holder, data.minAge, data.maxAge);
		
		// The cover path goes through Href.getImg before ImageLoader loads it into the row with
		// the list display options.
		ImageLoader.getInstance().displayImage(Href.getImg(data.coverImage), holder.imgIv, UilConfig.options_listView);

		return convertView;
	}
	
	public void setAge(ViewHoler holer, int minAge, int maxAge) {
		// Constant.getAgeForArr yields a value and a unit shown in two views; a null result leaves
		// both as they were.
		String[] arr = Constant.getAgeForArr(minAge, maxAge);
		if(arr!=null){
			holer.ageValueTx.setText(arr[0]);
			holer.ageUnitTx.setText(arr[1]);
		}
	}
	
	public void setDistance(ViewHoler holder, double dLatitude, double dLongitude){
		// A latitude of 0, for the item or for the device position held by SysApplication, counts
		// as unknown and hides the distance, pin and divider.
		if(dLatitude==0 || SysApplication.getInstance().latitude==0){
			holder.addrVerticalIcon.setVisibility(View.GONE);
			holder.addrLocationIcon.setVisibility(View.GONE);
			holder.distanceTx.setVisibility(View.GONE);
			return;
		}
		// 复用的行可能之前被隐藏过
		holder.addrVerticalIcon.setVisibility(View.VISIBLE);
		holder.addrLocationIcon.setVisibility(View.VISIBLE);
		holder.distanceTx.setVisibility(View.VISIBLE);
		// The distance from the device position to the item is formatted by Constant.getDistance;
		// a null result hides the whole address block but keeps its space.
		LatLng latLng1 = new LatLng(SysApplication.getInstance().latitude,SysApplication.getInstance().longitude);
		LatLng latLng2 = new LatLng(dLatitude, dLongitude);
		double dDistance = ActionLocationGaoDe.getDistance(latLng1, latLng2);
		String distance = Constant.getDistance(dDistance);
		if(distance==null){
			holder.addressWrapView.setVisibility(View.INVISIBLE);
		}else{
			holder.distanceTx.setText(distance);
			holder.addressWrapView.setVisibility(View.VISIBLE);
		}
	}
	
	class ViewHoler {
		ImageView imgIv;
		TextView titleTx;//title
		TextView contentTx;
		TextView abilityTx;//智力
		TextView ageValueTx;//6-11
		TextView ageUnitTx;//个月
		TextView distanceTx;
		TextView cityTx;
		View addrVerticalIcon;//|竖
		View addrLocationIcon;//位置图片
		View addressWrapView;//|竖+位置包裹
	}
}
