/*
 * Shows a scrolling list of the babies in one activity, each with its impression tags, and lets a
 * logged-in participant pick tags from a paged dialog and add them to a baby. onWatchForFirst
 * starts two async requests: one for the baby list, which fills commonViewGroup through
 * itemViewListener, and one for the impression catalogue, which is fetched page by page into
 * impressList. Tapping a baby records selectIndex, clears selectImpressList and builds the dialog.
 * Tag clicks toggle entries in selectImpressList, and confirming sends them. All replies arrive on
 * one httpHandler keyed by msg.what; the add reply updates that baby's tag labels in place and
 * re-lays out its row.
 */
package cn.melsarel.sns.activity.myOrganDetial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionShowLoadingDialog;
import cn.melsarel.sns.activity.login.LoginActivity;
import cn.melsarel.sns.activity.organizeDetial.MyOrganizeDetialActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.BabyInfo;
import cn.melsarel.sns.entity.response.BaseData;
import cn.melsarel.sns.entity.vo.ImpressionDate;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.fragment.XFragment;
import cn.melsarel.sns.view.remote_imageview.RemoteImageView;
import cn.melsarel.sns.view.textview.WrapContentHeightViewPager;
import cn.melsarel.sns.view.viewgroup.BabyImpressionViewGroup;
import cn.melsarel.sns.view.viewgroup.CommonViewGroup;
import cn.melsarel.sns.view.viewgroup.ThemeTabViewGroup;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyListPressionFragment extends XFragment {
	private List<ImpressionDate> impressList;// 所有印象列表
	private ArrayList<ImpressionDate> selectImpressList;// 选中的印象列表
	private List<BabyInfo> babyInfoList;
	/**
	 * Tags per dialog page. Used both to slice impressList into pages and to map a clicked tab
	 * back to its impressList index.
	 */
	private int page_impress_size = 6;// 每页六个印象
	private int page_impress_num;// 共几页
	/**
	 * Position of the baby whose dialog was opened. It indexes babyInfoList for the add request
	 * and finds that row's tag group when the reply arrives.
	 */
	private int selectIndex;
	private String TAG = "OrganizeInfoFragment";
	private Activity act;
	private httpHandler httpHandler;
	private CommonViewGroup commonViewGroup;// 基本框架
	private ActionShowLoadingDialog actionShowLoadingDialog;
	/**
	 * Integer division, so 240 dpi gives 1 and 480 dpi gives 3. Later sizes are multiplied by it.
	 */
	private int densDip;
	/**
	 * Kept across view recreation, so onCreateView returns the same tree instead of building a new
	 * one.
	 */
	private ScrollView parentView;

	private int activityId;

	public BabyListPressionFragment() {
	}

	/**
	 * activityId is sent as the "activityId" request parameter. A fragment that the framework
	 * recreates with the no-argument constructor reads it back from its saved state.
	 */
	public BabyListPressionFragment(int activityId) {
		this.activityId = activityId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The value from the constructor stays the default when the bundle lacks the key.
		if (savedInstanceState != null) {
			activityId = savedInstanceState.getInt("activityId", activityId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activityId", activityId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		act = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.onCreateView(TAG, "start");
		// A view may have only one parent, so the reused tree is detached from its old container
		// before it is returned; adding it again while attached would throw.
		if (parentView != null) {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		} else {
			if (act == null) {
				act = getActivity();
			}
			parentView = new ScrollView(act);
			densDip = getResources().getDisplayMetrics().densityDpi / 160;
			commonViewGroup = new CommonViewGroup(act, 1, SysApplication
					.getInstance().getScreenWidth(), SysApplication
					.getInstance().getScreenHeight(), 0, densDip * 10);
			// Rows are built by itemViewListener once loadList is called from the baby-list reply.
			commonViewGroup.setItemViewListener(itemViewListener);
			parentView.addView(commonViewGroup);
			parentView.setVerticalScrollBarEnabled(false);
		}
		return parentView;
	}

	/**
	 * Shows the loading dialog, which the handler dismisses on every reply. access_token is sent
	 * only when a user is logged in. Only the first page of 12 babies is requested.
	 */
	private void getdata() {
		if (actionShowLoadingDialog == null) {
			if (act == null) {
				act = getActivity();
			}
			actionShowLoadingDialog = new ActionShowLoadingDialog(act);
		}
		actionShowLoadingDialog.show();
		Map<String, String> dateMap = new HashMap<String, String>();
		if (SysApplication.getInstance().getMy(false) != null) {
			dateMap.put("access_token", Href.getAccessToken());
		}
		dateMap.put("activityId", "" + activityId);
		dateMap.put("pageSize", "12");
		dateMap.put("pageNumber", "1");

		// The reply comes back on httpHandler with what = handler_getbabyList.
		SysApplication.httpHelper.getHtmlByThread(Href.getTakeInBabyList(),
				dateMap, true, "utf-8", getHandler(), handler_getbabyList);
	}

	/**
	 * Builds each baby row from a BabyInfo. It always inflates a new row rather than reusing
	 * convertView.
	 */
	CommonViewGroup.ItemViewListener itemViewListener = new CommonViewGroup.ItemViewListener() {

		@Override
		public View itemInitViewAndReturn(View convertView, Object mData,
				int viewGroupWidth, int size, int itemIndex) {

			BabyInfo babyInfo = (BabyInfo) mData;
			final String babyName = babyInfo.babyNickname;

			if (act == null) {
				act = getActivity();
			}
			LayoutInflater mInflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.organ_baby_list_item, null);
			RemoteImageView headImg = (RemoteImageView) convertView
					.findViewById(R.id.organ_baby_list_item_img_haed);
			TextView addImg = (TextView) convertView
					.findViewById(R.id.organ_baby_list_item_img_addPre);
			LinearLayout layout = (LinearLayout) convertView.findViewById(
					R.id.organ_baby_list_item_msg_linear);
			// Same width as the impression group below, screen width minus 75 * densDip, so name,
			// details and tags wrap at one width.
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(SysApplication
					.getInstance().getScreenWidth() - densDip * 75,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lps);
			TextView nameText = (TextView) convertView
					.findViewById(R.id.organ_baby_list_item_text_name);
			BabyImpressionViewGroup babyImpressionViewGroup = (BabyImpressionViewGroup) convertView
					.findViewById(R.id.organ_baby_list_item_impressionGroup);
			// The Integer tag lets the add-impression reply find this group with
			// findViewWithTag(selectIndex), which matches by equals on the boxed value.
			babyImpressionViewGroup.setTag(itemIndex);
			LinearLayout.LayoutParams perParams = new LinearLayout.LayoutParams(
					SysApplication.getInstance().getScreenWidth() - densDip
					* 75, -2);
			perParams.setMargins(0, densDip * 5, 0, 0);
			babyImpressionViewGroup.setLayoutParams(perParams);
			nameText.setText(babyInfo.babyNickname);
			babyImpressionViewGroup.setData(densDip * 11, densDip * 8,
					SysApplication.getInstance().getScreenWidth() - densDip
					* 75);
			headImg.setImage("http://m.sns-host.example/"+babyInfo.headImageUrl, 1,
					5, true);
			TextView msgText = (TextView) convertView
					.findViewById(R.id.organ_baby_list_item_text_baby_msg);
			// Details line is the sex text, a space, then the birthday.
			StringBuilder sb = new StringBuilder(Constant.getSexString(babyInfo.babySex));
			sb.append(" ");
			sb.append(babyInfo.babyBirthday);
			msgText.setText(sb.toString());
			// A logged-in user who has joined (hasJoin == 1) gets the tag dialog. A logged-in user
			// who has not joined gets a tip. Anyone not logged in is sent to login with request
			// code 1020. The cast requires the host activity to be a MyOrganizeDetialActivity.
			addImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SysApplication.getInstance().getMy(false) != null) {
						if (act == null) {
							act = getActivity();
						}
						if (((MyOrganizeDetialActivity) act).organizeListData != null
								&& ((MyOrganizeDetialActivity) act).organizeListData.hasJoin == 1) {
							if (selectImpressList == null) {
								selectImpressList = new ArrayList<ImpressionDate>();
							}
							selectIndex = itemIndex;
							selectImpressList.clear();
							// The dialog is only rebuilt when the catalogue has loaded;
							// currentPager is reset so tab clicks map to page 0 of the new dialog.
							createImpgressDialog(babyName);
							currentPager = 0;
							if (dialog != null) {
								dialog.show();
							}
						} else {
							SysApplication.getInstance().showTip(
									"亲，只有参加该活动的人才能为宝宝添加印象哦！");
						}
					} else {
						if (act == null) {
							act = getActivity();
						}
						Intent its = new Intent();
						its.setClass(act, LoginActivity.class);
						its.putExtra("showTip", getResources().getString(
								R.string.login_show_tip_baby_impress));
						startActivityForResult(its, 1020);
					}
				}
			});
			// Same flow as the add button; only the login tip text differs.
			babyImpressionViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SysApplication.getInstance().getMy(false) != null) {
						if (act == null) {
							act = getActivity();
						}
						if (((MyOrganizeDetialActivity) act).organizeListData != null
								&& ((MyOrganizeDetialActivity) act).organizeListData.hasJoin == 1) {
							if (selectImpressList == null) {
								selectImpressList = new ArrayList<ImpressionDate>();
							}
							selectIndex = itemIndex;
							selectImpressList.clear();
							createImpgressDialog(babyName);
							currentPager = 0;
							if (dialog != null) {
								dialog.show();
							}
						} else {
							SysApplication.getInstance().showTip(
									"亲，只有参加该活动的人才能为宝宝添加印象哦！");
						}
					} else {
						if (act == null) {
							act = getActivity();
						}
						Intent its = new Intent();
						its.setClass(act, LoginActivity.class);
						its.putExtra("showTip", getResources().getString(
								R.string.login_show_tip_add_tibitis));
						startActivityForResult(its, 1020);
					}
				}
			});
			// Each existing tag is shown as "name(count)", e.g. a tag with num 3 shows as
			// "name(3)". The group is hidden when the baby has none.
			List<ImpressionDate> impreDataList = BaseData.getDateList(
					babyInfo.babyImpressions, ImpressionDate.class);
			L.d(TAG, "宝宝印像个数impreDataList:" + impreDataList.size());
			if (impreDataList != null && impreDataList.size() != 0) {
				babyImpressionViewGroup.setVisibility(View.VISIBLE);
				ArrayList<String> impreList = new ArrayList<String>();
				for (int i = 0; i < impreDataList.size(); i++) {
					impreList.add("" + impreDataList.get(i).tagName + "("
							+ impreDataList.get(i).num + ")");
				}
				babyImpressionViewGroup.initData(impreList);
			} else {
				babyImpressionViewGroup.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void itemInitWidth(View convertView, int viewGroupWidth,
				int size, int itemIndex) {

		}

		@Override
		public void itemViewClick(View convertView, int itemindex) {

		}
	};

	/**
	 * Does nothing until impressList holds tags. Otherwise it builds fresh dot and page lists, so
	 * the dots and pages match the current catalogue each time.
	 */
	public void createImpgressDialog(String melsarelName) {
		if (impressList == null || impressList.size() <= 0) {

		} else {
			indexImgList = new ArrayList<ImageView>();
			pagerViewList = new ArrayList<View>();
			if (act == null) {
				act = getActivity();
			}
			shared_dialogView = act.getLayoutInflater().inflate(
					R.layout.dialog_baby_impression_select, null);// 得到加载view
			WrapContentHeightViewPager pager = (WrapContentHeightViewPager) shared_dialogView
					.findViewById(R.id.dialog_impression_viewpager);
			LinearLayout linearLayout = (LinearLayout) shared_dialogView
					.findViewById(R.id.dialog_impression_linear);
			TextView textTitle = (TextView) shared_dialogView
					.findViewById(R.id.dialog_weibo_show_content);
			textTitle.setText("您对 " + melsarelName + " 的印象");
			dialog = new Dialog(act, R.style.my_dialog);
			// 加载dialog
			dialog.setContentView(shared_dialogView);// 将自定义的布局文件设置给dialog
			window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setWindowAnimations(R.style.mystyle);// 添加动画
			// Truncates size / 6 + 1; e.g. 13 tags gives 3.17, so 3 pages holding 6, 6 and 1 tags.
			page_impress_num = (int) ((double) impressList.size()
					/ (double) page_impress_size + 1);
			setInitCursor(linearLayout, page_impress_num);
			// 新的对话框从第一页开始
			last_pagerNum = 0;
			L.d(TAG, "宝宝印象分页数:" + page_impress_num);
			for (int i = 0; i < page_impress_num; i++) {
				// One tab group per page, with spacing of a twentieth of the screen width and a
				// content width of eight tenths of it.
				ThemeTabViewGroup group = new ThemeTabViewGroup(act,
						(int) (SysApplication.getInstance().getScreenWidth() / 20.0),
						(int) (SysApplication.getInstance().getScreenWidth() / 20.0),
						(int) (SysApplication.getInstance().getScreenWidth() / 10.0 * 8));
				ArrayList<String> impressListItem = new ArrayList<String>();
				for (int j = 0; j < page_impress_size; j++) {
					// The bound check lets the last page hold fewer than six tags.
					if (page_impress_size * i + j < impressList.size()) {
						impressListItem.add(impressList.get(
								page_impress_size * i + j).tagName);
					}
				}
				group.setTextSize(17);
				group.setTextViewPadding(20, 10, 20, 10);
				group.initData(impressListItem);
				// Every page shares one listener, which relies on currentPager to know which page
				// a click came from.
				group.setTabViewItemClickListener(tabViewItemClickListener);
				pagerViewList.add(group);
			}
			ImpressionPagerAdapter adapter = new ImpressionPagerAdapter(
					pagerViewList);// 初始化viewpager的适配器，并設置给他
			pager.setAdapter(adapter);
			pager.setHorizontalFadingEdgeEnabled(false);
			// onPageSelected keeps currentPager in step with the visible page before any tab on it
			// can be clicked, and moves the dot.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					currentPager = arg0;
					setCursor(arg0);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			lp = window.getAttributes();
			// Dialog is 90% of the screen width.
			lp.width = (int) (SysApplication.getInstance().getScreenWidth() / 10.0 * 9);
			window.setAttributes(lp);
			shared_dialogView.findViewById(R.id.dialog_add_inpress_btn_cancle)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
			// Dismisses first, then sends a request only when at least one tag is chosen.
			shared_dialogView.findViewById(R.id.dialog_add_inpress_btn_sure)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (dialog != null) {
								dialog.dismiss();
							}
							if (selectImpressList.size() > 0) {
								addImpression();
							}
						}
					});
		}

	}

	/**
	 * Sends the ids of the chosen catalogue entries as tag ids for the baby at selectIndex.
	 * selectImpressList is not cleared here, because the reply handler reads it to update the row.
	 */
	private void addImpression() {
		int[] tagId = new int[selectImpressList.size()];
		for (int i = 0; i < selectImpressList.size(); i++) {
			tagId[i] = selectImpressList.get(i).id;
		}
		SysApplication.httpHelper.getHtmlByThread(	// 宝宝Id
				Href.getAddImpress(babyInfoList.get(selectIndex).id, tagId),null, true,
				"utf-8", getHandler(), handler_addImprgssion);
	}

	/**
	 * Requests page pageNumber of size 20. The handler increments pageNumber and calls again while
	 * pageCount > pageNumber; e.g. pageCount 3 requests pages 1, 2 and 3, then stops.
	 */
	public void getImpressionAll() {
		SysApplication.httpHelper.getHtmlByThread(Href.getImpressionAll(
				page_default_size, pageNumber, 0), "utf-8", getHandler(),
				handler_getImprgssion);
	}

	/**
	 * Created lazily once and bound to the Looper of the thread that first calls this. All three
	 * requests share it.
	 */
	public httpHandler getHandler() {
		if (httpHandler == null) {
			httpHandler = new httpHandler();
		}
		return httpHandler;
	}

	class httpHandler extends Handler {

		public httpHandler() {

		}

		public httpHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every reply dismisses the loading dialog. This relies on getdata having created it,
			// as onWatchForFirst does before getImpressionAll.
			actionShowLoadingDialog.dismiss();
			JSONArray array;
			int pageCount;
			String res = (String) msg.obj;
			// -11111111 marks a reply with no errcode; the failure branches show a generic retry
			// tip for it instead of a mapped message.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			switch (msg.what) {
			case handler_getImprgssion:
				L.d(TAG, "获取印象列表返回数据：" + res);
				if (errcode == 0) {
					pageCount = JSONUtils.getInt(res, "pageCount", -11111111);
					array = JSONUtils.getJSONArray(res, "list",
							new JSONArray());
					if (array.length() > 0) {
						// The first page replaces the list and later pages are appended, keeping
						// catalogue order.
						if (impressList == null || impressList.size() == 0) {
							impressList = BaseData.getDateList(array,
									ImpressionDate.class);
						} else {
							impressList.addAll(BaseData.getDateList(array,
									ImpressionDate.class));
						}
					}
					if (pageCount > pageNumber) {
						pageNumber++;
						getImpressionAll();
					}
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						SysApplication.getInstance().showTip(
								ErrcodeInfo.get(errcode));
					} else {
						SysApplication.getInstance().showTip("操作失败，请重试");
					}
				}
				break;
			case handler_getbabyList:
				L.d(TAG, "获取宝宝列表返回数据：" + res);
				if (errcode == 0) {
					array = JSONUtils.getJSONArray(res, "list",
							new JSONArray());
					babyInfoList = BabyInfo.getListWithImpress(array);
					commonViewGroup.loadList(babyInfoList);
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						SysApplication.getInstance().showTip(
								ErrcodeInfo.get(errcode));
					} else {
						SysApplication.getInstance().showTip("操作失败，请重试");
					}
				}
				break;
			case handler_addImprgssion:// 添加印象返回
				L.d(TAG, "添加印象返回数据：" + res);
				if (errcode == 0) {
					// Finds the row's tag group through the Integer tag set in
					// itemInitViewAndReturn.
					BabyImpressionViewGroup babyImpressionViewGroup = (BabyImpressionViewGroup) commonViewGroup
							.findViewWithTag(selectIndex);
					// Existing tags are parsed into a new list, so counts raised below change that
					// list and the labels, and new tags are also added to it.
					List<ImpressionDate> dates = BaseData.getDateList(	// 宝宝已有印象
							babyInfoList.get(selectIndex).babyImpressions,
							ImpressionDate.class);
					array = ((BabyInfo) commonViewGroup.getDataList().get(selectIndex)).babyImpressions;
					if (array == null || StringUtils.isBlank(array.toString())) {

					} else {
						babyImpressionViewGroup.setVisibility(View.VISIBLE);
					}
					// Each chosen tag is matched against the baby's tags by tagId == chosen id. A
					// match raises the count and rewrites its label, found by tag "itemTag:" +
					// index. No match adds a new label with count 1 and appends a JSON record to
					// the baby's babyImpressions array.
					for (int i = 0; i < selectImpressList.size(); i++) {
						boolean isHas = false;
						for (int j = 0; j < dates.size(); j++) {
							if (dates.get(j).tagId == selectImpressList.get(i).id) {
								dates.get(j).num++;
								TextView textView = (TextView) babyImpressionViewGroup.findViewWithTag("itemTag:" + j);
								textView.setText(dates.get(j).tagName + "(" + dates.get(j).num + ")");
								isHas = true;
							}
						}
						if (isHas == false) {
							L.d(TAG, "没有：" + selectImpressList.get(i).tagName);
							babyImpressionViewGroup.addItem(selectImpressList.get(i).tagName + "(" + 1 + ")");
							dates.add(selectImpressList.get(i));
							ImpressionDate data = selectImpressList.get(i);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("babyId", data.babyId);
								jsonObject.put("id", data.id);
								jsonObject.put("num", data.num);
								// The catalogue entry's id is the tag id, the same value
								// addImpression sends, so it fills both id and tagId.
								jsonObject.put("tagId", data.id);
								jsonObject.put("tagName", data.tagName);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonObject != null) {
								array.put(jsonObject);
							}
						}
					}
					babyImpressionViewGroup.measure(0, 0);// 手动测量，之后才能得到准确的测量高度
					// The row's height may have grown with added tags, so that row is laid out
					// again.
					commonViewGroup.reLayoutWhenChangeHeight(selectIndex);
				} else {
					L.e(TAG, ErrcodeInfo.get(errcode));
					if (errcode != -11111111) {
						SysApplication.getInstance().showTip(
								ErrcodeInfo.get(errcode));
					} else {
						SysApplication.getInstance().showTip("操作失败，请重试");
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Values of msg.what that route replies in handleMessage.
	 */
	private final int handler_getImprgssion = 1;
	private final int handler_getbabyList = 2;
	private final int handler_addImprgssion = 3;
	private Window window;
	private WindowManager.LayoutParams lp;
	private View shared_dialogView;
	private Dialog dialog;
	private ArrayList<ImageView> indexImgList;// 底部显示当前页的图片
	private ArrayList<View> pagerViewList;// 将要分页显示的View装入数组中
	private int last_pagerNum;// 记录上次选中的位置
	/**
	 * Next catalogue page to request. It starts at 1 and only grows as pages chain.
	 */
	private int pageNumber = 1;
	private int page_default_size = 20;
	/**
	 * Page currently shown in the dialog. With page_impress_size it maps a tab click to an
	 * impressList index.
	 */
	private int currentPager = 0;

	/**
	 * Lights the new page's dot, then dims the previous one and records the new page as
	 * last_pagerNum. Negative indices are ignored.
	 */
	private void setCursor(int pagerNum) {
		if (pagerNum >= 0) {
			// 将当前点点设为选择下的
			indexImgList.get(pagerNum).setBackgroundResource(
					R.drawable.more_red);
			// 将上个点点设为未选择下的
			ImageView imageView_last = indexImgList.get(last_pagerNum);
			last_pagerNum = pagerNum;
			imageView_last.setBackgroundResource(R.drawable.more_gray);
		}
	}

	/**
	 * Adds one 20x20 dot per page with 10px side margins, the first red. It appends to
	 * indexImgList, which createImpgressDialog resets before calling.
	 */
	private void setInitCursor(LinearLayout group, int count_facePager) {
		for (int i = 0; i < count_facePager; i++) {
			if (act == null) {
				act = getActivity();
			}
			ImageView imageView = new ImageView(act);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.more_red);
			} else {
				imageView.setBackgroundResource(R.drawable.more_gray);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.width = 20;
			lp.height = 20;
			indexImgList.add(imageView);
			group.addView(imageView, lp);
		}
	}

	// 印象的pager的Adapter
	class ImpressionPagerAdapter extends PagerAdapter {
		/**
		 * The page views are built up front and kept, so pages are re-added rather than rebuilt
		 * when the pager scrolls back.
		 */
		private ArrayList<View> mViews;

		public ImpressionPagerAdapter(ArrayList<View> mviews) {
			mViews = mviews;
		}

		// 获得size
		@Override
		public int getCount() {
			return mViews != null ? mViews.size() : 0;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page and returns that view as the page key, which destroyItem
			// removes and isViewFromObject compares by identity.
			View view = mViews.get(position);
			container.addView(view);
			return view;
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Selection state lives as a Boolean tag on each tab view, and a missing tag means unselected.
	 * The catalogue index is currentPager * 6 + itemIndex; e.g. page 1, item 2 gives index 8.
	 */
	ThemeTabViewGroup.TabViewItemClickListener tabViewItemClickListener = new ThemeTabViewGroup.TabViewItemClickListener() {

		@Override
		public void tabViewItemClick(View convertView, int itemIndex) {
			boolean isSelect = false;
			if (convertView.getTag() != null) {
				isSelect = (Boolean) convertView.getTag();
			}
			TextView textView = (TextView) convertView;
			if (isSelect == false) {
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundColor(Color.parseColor("#C83638"));
				selectImpressList.add(impressList.get(currentPager
						* page_impress_size + itemIndex));
				convertView.setTag(true);
			} else {
				// Deselecting removes the entry from selectImpressList and restores the unselected
				// colours.
				selectImpressList.remove(impressList.get(currentPager
						* page_impress_size + itemIndex));
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundResource(R.drawable.theme_item_tab_back);
				convertView.setTag(false);
			}
		}
	};

	/**
	 * getdata runs first because it creates the loading dialog that every reply dismisses.
	 */
	@Override
	public void onWatchForFirst() {
		getdata();
		getImpressionAll();
	}

	@Override
	public View getParentView() {
		return parentView;
	}

	@Override
	public void selectByUserClick() {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with onPageEnd in onPause under the same page name, so each visit is timed.
		StatService.onPageStart(act, "baby");
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(act, "baby");
	}
}
