/*
 * Binds each GameTutorialsData in a list to a row showing title, province/city, summary, age
 * range, cover image and distance. It holds the same ArrayList the activity fills, so the
 * activity's changes appear after notifyDataSetChanged. Distance is measured from coordinates read
 * from saved preferences, not from the activity's fields.
 */
package cn.melsarel.sns.activity.playlist;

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

public class WeekWhereGoAdapter extends BaseListAdapter {

    private ArrayList<GameTutorialsData> dataList;
    private int max_age = 16 * 12;//192个月
    private long cur;

    public WeekWhereGoAdapter(Context context, ArrayList<GameTutorialsData> dataList) {
        super(context);
        this.dataList = dataList;
    }

    /**
     * Falls back to the base adapter when no list was given.
     */
    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : super.getItem(position);
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : super.getCount();
    }

    /**
     * Overwritten from preferences while rows are bound; 0 until a parse succeeds.
     */
    public double latitude, longitude;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoler holer;
        // New rows cache their child views in a ViewHoler tag; recycled rows reuse it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.week_where_go_list_item, null);
            holer = new ViewHoler();
            holer.imgIv = (ImageView) convertView.findViewById(R.id.week_where_go_item_img);
            holer.titleTx = (TextView) convertView.findViewById(R.id.week_where_go_item_title_tx);
            holer.abilityTx = (TextView) convertView.findViewById(R.id.week_where_go_item_type_tx);
            holer.contentTx = (TextView) convertView.findViewById(R.id.week_where_go_item_content_tx);
            holer.ageValueTx = (TextView) convertView.findViewById(R.id.week_where_go_item_age_tx);
            holer.ageUnitTx = (TextView) convertView.findViewById(R.id.week_where_go_item_age2_tx);
            holer.cityTx = (TextView) convertView.findViewById(R.id.week_where_go_item_address_tx);
            holer.distanceTx = (TextView) convertView.findViewById(R.id.week_where_go_item_distance_tx);
            holer.addressWrapView = convertView.findViewById(R.id.week_where_go_item_address_wrap);
            convertView.setTag(holer);
        } else {
            holer = (ViewHoler) convertView.getTag();
        }
        GameTutorialsData data = dataList.get(position);
        holer.titleTx.setText(data.title);
        // Province "A" with city "B" shows "A  B", and either one alone shows by itself. With
        // neither, the text is cleared so a recycled row does not keep old text.
        if (!StringUtils.isBlank(data.province)) {
            holer.cityTx.setText(data.province);
            if (!StringUtils.isBlank(data.city)) {
                holer.cityTx.append("  ");
                holer.cityTx.append(data.city);
            }
        } else if (!StringUtils.isBlank(data.city)) {
            holer.cityTx.setText(data.city);
        } else {
            holer.cityTx.setText("");
        }
        holer.contentTx.setText(data.summarize);
        // cur is not assigned in this class, so it stays 0 and this block runs for every row.
        if (cur == 0 || System.currentTimeMillis() - cur > 10) {
            String latitudeStr = SysApplication.getInstance().getSpUtil().getPrefString("latitude", "");
            String longitudeStr = SysApplication.getInstance().getSpUtil().getPrefString("longitude", "");
            try {
                // If either string fails to parse, the earlier values remain. A failure on
                // longitude after latitude succeeds updates latitude only.
                latitude = Double.parseDouble(latitudeStr);
                longitude = Double.parseDouble(longitudeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (latitude > 0 && longitude > 0) {
                getDistance(holer, latitude, longitude, data.latitude, data.longitude);
            } else {
                holer.distanceTx.setText("暂无数据");
                holer.addressWrapView.setVisibility(View.VISIBLE);
            }
        }
        getAge(holer, data.minAge, data.maxAge);
        ImageLoader.getInstance().displayImage(Href.getImg(data.coverImage), holer.imgIv, UilConfig.options_listView);
        return convertView;
    }

    public void getAge(ViewHoler holer, int minAge, int maxAge) {
        // The helper supplies a value and a unit. A null result leaves a recycled row's previous
        // age texts.
        String[] arr = Constant.getAgeForArr(minAge, maxAge);
        if (arr != null) {
            holer.ageValueTx.setText(arr[0]);
            holer.ageUnitTx.setText(arr[1]);
        }
    }

    public void getDistance(ViewHoler holder, double la1, double lo1, double la2, double lo2) {
        LatLng latLng1 = new LatLng(la1, lo1);
        LatLng latLng2 = new LatLng(la2, lo2);
        // If the formatter returns null, the address block is made INVISIBLE, which keeps its
        // layout space, instead of showing a distance.
        double distance = ActionLocationGaoDe.getDistance(latLng1, latLng2);
        String t = Constant.getDistance(distance);
        if (t == null) {
            holder.addressWrapView.setVisibility(View.INVISIBLE);
        } else {
            holder.distanceTx.setText(t);
            holder.addressWrapView.setVisibility(View.VISIBLE);
        }
    }

    class ViewHoler {
        ImageView imgIv;
        TextView titleTx, abilityTx, contentTx, ageValueTx, ageUnitTx, cityTx, distanceTx;
        View addressWrapView, addrVerticalIcon, addrLocationIcon;
    }
}
