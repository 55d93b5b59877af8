/*
 * Shows the nearby-search screen. initData asks AttrWhereType.doSyncList for the categories with
 * handler and code 5027. MyHandler's 5027 case builds an ExtendedListViewAdapter from the returned
 * list and sets it on listView. The activity itself is the list's item listener, so onItemClick
 * opens SearchInputActivity with the chosen AttrWhereType. The back button finishes, and tapping
 * the input area opens SearchInputActivity with only the isFromWhere flag.
 */
package cn.melsarel.sns.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.entity.db.common.AttrWhereType;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.string.StringUtils;

import java.util.List;

/**
 * 类描述：周边搜索
 *
 */
public class SearchWhereTipActivity extends BaseActivity implements ExtendedListView.OnItemClickListener {

  View search_cancel;
  TextView titleTv;
  private ExtendedListViewAdapter listAdapter;
  private ExtendedListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_where_tip);

    initView();
    initListener();
    initData();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  public void initView() {
    search_cancel = findViewById(R.id.back_btn);
    titleTv = (TextView) findViewById(R.id.base_discover_hint_text);
    titleTv.setText(R.string.search_tip_where);
    listView = (ExtendedListView) findViewById(R.id.list_room_space);
    // The listener is attached before any adapter exists; item clicks only become possible once
    // the 5027 message sets one.
    listView.setOnItemClickListener(SearchWhereTipActivity.this);
  }

  public void initListener() {
    search_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    findViewById(R.id.input).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Intent it = new Intent(SearchWhereTipActivity.this,
                SearchInputActivity.class);
            // Both ways into SearchInputActivity from this screen set isFromWhere to true.
            it.putExtra("isFromWhere", true);
            SearchWhereTipActivity.this.startActivity(it);
          }
        });
  }

  public void initData() {
    // 5027 must match the case in MyHandler.handleMessage.
    AttrWhereType.doSyncList(handler, 5027);
  }

  Handler handler = new MyHandler();

  class MyHandler extends Handler {

    public MyHandler() { }

    public MyHandler(Looper L) {
      super(L);
    }

    // 子类必须重写此方法,接受数据
    @Override
    public void handleMessage(Message msg) {
      // 此处可以更新UI
      switch (msg.what) {
      case 5027:
        getActionShowLoading().hide();
        if (msg.obj != null) {
          // Raw List cast; every non-null result replaces the adapter with a new one, while a null
          // obj leaves the list as it was.
          listAdapter = new ExtendedListViewAdapter((List)msg.obj, SearchWhereTipActivity.this);
          listView.setAdapter(listAdapter);
        }
        break;
      default:
        break;
      }
    }
  };

  @Override
  public void onItemClick(ViewGroup parent, View view,AttrWhereType whereType) {
    L.d("ExtendedListView点击：" + whereType.weekendTypeName);
    // Entries whose weekendTypeName is blank are logged but open nothing.
    if(StringUtils.isNoBlank(whereType.weekendTypeName)) {
      Intent it = new Intent(this, SearchInputActivity.class);
      it.putExtra("whereType", whereType);
      it.putExtra("isFromWhere", true);
      startActivity(it);
    }
  }
}
