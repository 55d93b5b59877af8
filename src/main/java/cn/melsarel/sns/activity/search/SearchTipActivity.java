/*
 * Shows a search start screen with the top keywords laid out two per row. initData asks
 * SearchKeyword.doSyncList for the keywords with handler and code 5024. When MyHandler gets that
 * code with a non-null list, it hides the loading indicator, shows the title and builds the rows
 * through intiTipContent. It then calls the AttrAge and AttrAbility syncs. Tapping a keyword, or
 * the input area, opens SearchInputActivity; only a keyword tap passes the keyword along.
 */
package cn.melsarel.sns.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.entity.db.common.AttrAbility;
import cn.melsarel.sns.entity.db.common.AttrAge;
import cn.melsarel.sns.entity.db.common.SearchKeyword;
import cn.melsarel.sns.resource.ShapeRes;

import java.util.List;

/**
 * 类描述：搜索
 * 
 */
public class SearchTipActivity extends BaseActivity {

	View search_cancel;

	/**
	 * Container that intiTipContent empties and refills with one inflated row per pair of
	 * keywords.
	 */
	LinearLayout search_tip_content_wrap;
	View search_tip_content_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tip);

		// initView must come first, because initListener attaches the back listener to the
		// search_cancel view that initView looks up.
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
		search_tip_content_wrap = (LinearLayout) findViewById(R.id.search_tip_content_wrap);
		search_tip_content_title = findViewById(R.id.search_tip_content_title);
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
						Intent it = new Intent(SearchTipActivity.this,
								SearchInputActivity.class);
						SearchTipActivity.this.startActivity(it);
					}
				});
	}

	public void initData() {
		// 5024 is the value MyHandler's switch matches, so changing one means changing the other.
		SearchKeyword.doSyncList(handler, 5024);
	}

	/**
	 * Rebuilds the keyword grid, two keywords per row; a null or empty list only hides the title
	 * and leaves any existing rows untouched.
	 */
	public void intiTipContent(List<SearchKeyword> list) {
		boolean isEmpty = list == null;
		isEmpty = isEmpty || list.size() == 0;

		if (isEmpty) {
			findViewById(R.id.search_tip_content_title).setVisibility(
					View.INVISIBLE);
		} else {
			search_tip_content_wrap.removeAllViews();

			int len = list.size();
			// Rows needed for two columns, rounded up: 5 keywords give ceil(2.5) = 3 rows, 4
			// keywords give 2.
			int lines = (int) Math.ceil(1.0 * len / 2);

			for (int i = 0; i < lines; i++) {
				// Index of the row's left keyword: row 0 shows items 0 and 1, row 1 shows 2 and 3,
				// and so on, with displayed ranks num + 1 and num + 2.
				int num = 0 + i * 2;

				View child = LayoutInflater.from(context).inflate(
						R.layout.inc_search_tip_content_item, null);

				TextView item_rank1 = (TextView) child.findViewById(R.id.search_tip_item_rank1);
				TextView item_tv1 = (TextView) child.findViewById(R.id.search_tip_item_tv1);
				item_rank1.setBackgroundDrawable(ShapeRes.getSearchRankIcon(num + 1));
				item_rank1.setText(String.valueOf(num + 1));
				SearchKeyword obj = list.get(num);
				item_tv1.setText(obj.displayName);
				// The tag carries the keyword so the shared itemClick listener can tell which
				// entry was tapped.
				item_tv1.setTag(obj);
				item_tv1.setOnClickListener(itemClick);

				TextView item_rank2 = (TextView) child.findViewById(R.id.search_tip_item_rank2);
				TextView item_tv2 = (TextView) child.findViewById(R.id.search_tip_item_tv2);
				// 处理只有一个的情况
				if (i == lines - 1 && len % 2 == 1) {
					// With 5 keywords the last row (i = 2) holds only index 4, so the right half
					// and divider are hidden instead of reading list.get(5); INVISIBLE keeps their
					// space so the left half keeps its position.
					item_rank2.setVisibility(View.INVISIBLE);
					item_tv2.setVisibility(View.INVISIBLE);
					child.findViewById(R.id.search_tip_item_middle)
							.setVisibility(View.INVISIBLE);
				}else {
					item_rank2.setBackgroundDrawable(ShapeRes.getSearchRankIcon(num + 2));
					item_rank2.setText(String.valueOf(num + 2));
					SearchKeyword obj1 = list.get(num + 1);
					item_tv2.setText(obj1.displayName);
					item_tv2.setTag(obj1);
					item_tv2.setOnClickListener(itemClick);
				}
				// Each row spans the container's width and takes its fixed height from the
				// search_tip_content_height dimension.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_tip_content_height));
				search_tip_content_wrap.addView(child, params);
			}
		}
	}

	/**
	 * Shared by every keyword view; it reads the SearchKeyword from the tapped view's tag and
	 * passes it to SearchInputActivity as the "keyword" extra.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(SearchTipActivity.this,
					SearchInputActivity.class);
			it.putExtra("keyword", (SearchKeyword)v.getTag());
			SearchTipActivity.this.startActivity(it);
		}
	};

	/**
	 * Created with the activity on the main thread, so the no-argument Handler uses the main
	 * looper and handleMessage may touch views.
	 */
	Handler handler = new MyHandler();

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {
			case 5024:
				// The loading indicator is hidden for every 5024 message, even when obj is null
				// and nothing is drawn.
				getActionShowLoading().hide();
				if (msg.obj != null) {
					search_tip_content_title.setVisibility(View.VISIBLE);
					// Unchecked cast: whoever sends code 5024 must put a List<SearchKeyword> in
					// obj.
					intiTipContent((List<SearchKeyword>) msg.obj);
					// 加载所需的筛选条件
					AttrAge.doSyncList(null, -1);
					// Both syncs get a null handler and -1, so nothing in this class reacts to
					// their results; they only run once keywords have arrived.
					AttrAbility.doSyncList(null, -1);
				}
				break;
			default:
				break;
			}
		}
	};
}
