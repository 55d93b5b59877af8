/*
 * Lets the user type an activity theme or pick one from server templates before going on to the
 * next publishing screen. On creation it requests the first page of templates. The handler merges
 * each page into templateDetailList and asks for the next page while pageCount exceeds pageNumber.
 * Each time it shows only the titles not yet displayed, which templateCount tracks. Tapping a tab
 * makes it the single selection and copies its title into the edit field. The right header button
 * passes on either the selected template, with the edited title, or the plain title, together with
 * groupId.
 */
package cn.melsarel.sns.activity.organizePublish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.action.ActionCommon;
import cn.melsarel.sns.action.ActionInitHeadMenu;
import cn.melsarel.sns.activity.BaseActivity;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.vo.GameTutorialsData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.viewgroup.ThemeTabViewGroup;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OrganizeThemeActivity extends BaseActivity {
    private String TAG = "OrganizeThemeActivity";
    private EditText themeEdit;
    private ScrollView scrollView;
    View activity_theme_linear;
    private ThemeTabViewGroup tabViewGroup;
    private List<GameTutorialsData> templateDetailList;
    private ArrayList<String> tabMsgList;
    /**
     * The click handler replaces this default with the edit field text before any use, so the
     * default itself is never sent on.
     */
    private String actTheme = "默认标题：大家一起去玩吧！";
    private HttpHandler httpHandler;
    private final int handler_getTemplateDetial = 2;
    /**
     * groupId stays -1 when the intent carries none. selectIndex is the selected template
     * position, or -1 for none.
     */
    private int groupId = -1;
    private int selectIndex = -1;
    /**
     * lastIndex and laseView remember the last tapped tab so its style can be reset when another
     * tab is tapped.
     */
    private int lastIndex = -1;
    private View laseView;
    /**
     * It lets initTheme hand over only titles past this count.
     */
    private int templateCount = 0;//用来标记加载的模板数
    AlphaAnimation alphaAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        initView();
        getThemeAll();
        // Fades from opaque to transparent over 1000 ms. fillAfter keeps it transparent, and the
        // end listener then removes the tip from the layout.
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.activity_theme_text_tip).setVisibility(View.GONE);
            }
        });
        // Posted on the HTTP handler, which getThemeAll has already created on the main thread, so
        // the fade starts one second after creation.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.activity_theme_text_tip).startAnimation(alphaAnimation);
            }
        }, 1000);
    }

    private void initView() {
        if (getIntent() != null && getIntent().getExtras() != null)
            groupId = getIntent().getExtras().getInt("groupId", -1);
        themeEdit = (EditText) findViewById(R.id.activity_theme_edit);
        activity_theme_linear = findViewById(R.id.activity_theme_linear);
        // For a 1080 px wide screen, viewW = 990 and space = 1080 / 22 = 49 after integer
        // division.
        int viewW = (int) (SysApplication.getInstance().getScreenWidth() / 12.0 * 11.0);// 组件宽
        int space = SysApplication.getInstance().getScreenWidth() / 22;// 左右边间距
        tabViewGroup = new ThemeTabViewGroup(this, space, space, viewW);
        scrollView = (ScrollView) findViewById(R.id.activity_theme_scrollview);
        scrollView.addView(tabViewGroup);
        new ActionInitHeadMenu(this, "选择活动主题")
                .setMentuLeft(R.drawable.select_title_drawable_left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setMentuRight("下一步", R.drawable.select_title_drawable_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a template is selected, the edited text overwrites that template's title so
                // the user's change goes with it.
                actTheme = themeEdit.getText().toString();
                if (actTheme != null && !StringUtils.isBlank(actTheme)) {
                    Intent intent = new Intent(OrganizeThemeActivity.this, PlayTogetherActivity.class);
                    if (selectIndex != -1) {
                        templateDetailList.get(selectIndex).title = actTheme;
                        intent.putExtra("templateDetail", (Parcelable) templateDetailList.get(selectIndex));
                    } else {
                        intent.putExtra("activityTitle", actTheme);
                    }
                    intent.putExtra("come", 13);
                    intent.putExtra("groupId", groupId);
                    ActionCommon.hideInput(OrganizeThemeActivity.this,
                            getWindow().getDecorView().findViewById(android.R.id.content));
                    startActivityForResult(intent, 1063);
                    finish();
                } else {
                    showTip("亲，请输入活动主题或者选择下方的模版哦！");
                }

            }
        });
    }

    ThemeTabViewGroup.TabViewItemClickListener tabViewItemClickListener = new ThemeTabViewGroup.TabViewItemClickListener() {
        @Override
        public void tabViewItemClick(View view, int pos) {
            // Ignores taps on positions whose templates have not loaded yet, e.g. pos 20 while
            // only 20 items (0..19) are present.
            if (templateDetailList == null || templateDetailList.size() < pos + 1) {
                showTip("数据获取中");
                return;
            }
            // The tag holds the tab's selected flag, so a tap toggles between selecting the tab
            // and clearing the choice.
            boolean isSelect = (boolean) view.getTag();
            if (!isSelect) {
                if (pos != -1) {
                    selectIndex = pos;
                    ((TextView) view).setTextColor(Color.WHITE);
                    ((TextView) view).setBackgroundColor(getResources().getColor(R.color.main_color));
                    view.setTag(true);
                    themeEdit.setText(templateDetailList.get(selectIndex).title);
                } else {
                    showTip("数据出错");
                }

            } else {
                view.setTag(false);
                selectIndex = -1;
                themeEdit.setText("");
                ((TextView) view).setTextColor(Color.parseColor("#99000000"));
                ((TextView) view).setBackgroundResource(R.drawable.theme_item_tab_back);
            }

            // Keeps at most one tab highlighted. Tapping tab 2 and then tab 5 selects 5 and resets
            // 2. Tapping 5 again deselects it, and since lastIndex equals pos, nothing else is
            // reset.
            if (lastIndex != -1 && lastIndex != pos) {
                ((TextView) laseView).setTextColor(Color.parseColor("#99000000"));
                ((TextView) laseView).setBackgroundResource(R.drawable.theme_item_tab_back);
                laseView.setTag(false);
            }
            lastIndex = pos;
            laseView = view;
        }
    };

    /**
     * The first call builds the full title list and calls initData. Later calls clear and refill
     * the same list with titles from templateCount onward and append them with addData. For
     * example, after a first page of 20, templateCount is 20, and a second page of 15 adds titles
     * 20..34. The click listener is set again on every call.
     */
    private void initTheme() {
        if (templateDetailList == null) {
            L.e(TAG, "templateDetailList is null!");
        } else {
            if (tabMsgList == null) {
                tabMsgList = new ArrayList<>();
                for (int i = 0; i < templateDetailList.size(); i++) {
                    tabMsgList.add(templateDetailList.get(i).title);
                }
                tabViewGroup.initData(tabMsgList);
            } else {
                tabMsgList.clear();
                for (int i = templateCount; i < templateDetailList.size(); i++) {
                    tabMsgList.add(templateDetailList.get(i).title);
                }
                tabViewGroup.addData(tabMsgList);
            }
            templateCount = templateDetailList.size();
            tabViewGroup.setTabViewItemClickListener(tabViewItemClickListener);
        }
    }

    private int pageNumber = 1;
    private int pagetSize = 20;

    /**
     * Sends the page size and current pageNumber with the access token. The reply comes back to
     * getHandler() as message handler_getTemplateDetial.
     */
    public void getThemeAll() {
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", pagetSize + "");
        map.put("pageNumber", pageNumber + "");
        map.put("access_token", Href.getAccessToken());
        SysApplication.httpHelper.getHtmlByThread(Href.getTemplateDetial(), map, true, "utf-8", getHandler(), handler_getTemplateDetial);
    }

    /**
     * Created lazily on first use. onCreate's call to getThemeAll does this on the main thread.
     */
    public HttpHandler getHandler() {
        if (httpHandler == null) httpHandler = new HttpHandler();
        return httpHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Handles the server replies posted by the HTTP helper and also runs the delayed tip
     * animation.
     */
    class HttpHandler extends Handler {
        public HttpHandler() {
        }

        public HttpHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final String res = (String) msg.obj;
            // -11111111 is the default passed in for an errcode that cannot be read. The else
            // branch treats that value as a failed connection rather than as a server error code.
            final int errcode = JSONUtils.getInt(res, "errcode", -11111111);
            if (errcode == 0) {
                switch (msg.what) {
                    case handler_getTemplateDetial:
                        L.d(TAG, "返回数据：" + res);
                        int pageCount = JSONUtils.getInt(res, "pageCount", -11111111);
                        JSONArray array2 = JSONUtils.getJSONArray(res, "list", new JSONArray());

                        if (array2 != null && array2.length() > 0) {
                            // The first non-empty page becomes the list and later pages are
                            // appended. An empty page leaves the list unchanged, so it stays null
                            // if nothing has arrived yet.
                            if (templateDetailList == null || templateDetailList.size() == 0) {
                                templateDetailList = GameTutorialsData.getGameTutorialsDataList2(array2);
                                L.d(TAG, "返回模版数1：templateDetailList:" + templateDetailList.size());
                            } else {
                                templateDetailList.addAll(GameTutorialsData.getGameTutorialsDataList2(array2));
                                L.d(TAG, "返回模版数2：templateDetailList:" + templateDetailList.size());
                            }
                        }
                        // Requests the next page before rendering this one. With pageCount 3,
                        // pages 1, 2 and 3 are fetched, and loading stops once pageNumber reaches
                        // 3.
                        if (pageCount > pageNumber) {
                            pageNumber++;
                            getThemeAll();
                        }
                        initTheme();
                        // The content area is shown after any successful reply, even one with no
                        // templates.
                        activity_theme_linear.setVisibility(View.VISIBLE);
                        break;
                }

            } else {
                // On any non-zero errcode nothing is rendered and no further page is requested.
                L.e(TAG, ErrcodeInfo.get(errcode));
                if (errcode != -11111111)
                    showTip(ErrcodeInfo.get(errcode));
                else
                    showTip("与服务器连接失败");
            }
        }
    }

}
