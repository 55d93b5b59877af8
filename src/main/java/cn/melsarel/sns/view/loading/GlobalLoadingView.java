/*
 * A full-area overlay that shows one of four states in place of page content: a spinner while
 * loading, or an image for no network, empty data, or not logged in. Each error state also shows a
 * retry or login button. Every show call records the state, hides all children and makes the
 * overlay visible before revealing that state's views, while close hides the overlay. A tap on
 * either button is routed through the recorded state to the matching LoadingListener callback, and
 * taps elsewhere are consumed. initView builds the children in code and intiEvent then wires the
 * clicks; both run from every constructor.
 */
package cn.melsarel.sns.view.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;

public class GlobalLoadingView extends RelativeLayout {
    final String TAG = "GlobalLoadingView";
    ImageView showErrorNetIV, showErrorEmptyIV, showErrorNoLoginIV;
    ProgressBar showLoadingPB;
    ImageView retryButtonIV, loginButtonIV;
    /**
     * Optional; if none is set, button taps do nothing.
     */
    LoadingListener loadingListener;

    public GlobalLoadingView(Context context) {
        super(context);
        initView();
        intiEvent();
    }

    public GlobalLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        intiEvent();
    }

    public GlobalLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        intiEvent();
    }

    public void initView() {
        // init showErrorNetIV
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the three error images that share these params sit stacked
        // at the center, with only one shown at a time.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        showErrorNetIV = new ImageView(getContext());
        // All three error images get id 502, which params2 refers to through
        // showErrorNetIV.getId().
        showErrorNetIV.setId(502);
        showErrorNetIV.setImageResource(R.drawable.global_loading_error_net);
        showErrorNetIV.setVisibility(View.INVISIBLE);
        addView(showErrorNetIV, params1);

        // init showErrorEmptyIV
        showErrorEmptyIV = new ImageView(getContext());
        showErrorEmptyIV.setId(502);
        showErrorEmptyIV.setImageResource(R.drawable.global_loading_error_empty);
        showErrorEmptyIV.setVisibility(View.INVISIBLE);
        addView(showErrorEmptyIV, params1);

        // init showErrorNoLoginIV
        showErrorNoLoginIV = new ImageView(getContext());
        showErrorNoLoginIV.setId(502);
        showErrorNoLoginIV.setImageResource(R.drawable.global_loading_error_nologin);
        showErrorNoLoginIV.setVisibility(View.INVISIBLE);
        addView(showErrorNoLoginIV, params1);

        // init retryButtonIV
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // Both buttons share these params, so they take the same spot below the error image with a
        // top margin of text_1; each state shows at most one of them.
        params2.addRule(RelativeLayout.BELOW, showErrorNetIV.getId());
        params2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.text_1), 0, 0);
        retryButtonIV = new ImageView(getContext());
        retryButtonIV.setImageResource(R.drawable.global_loading_retry);
        retryButtonIV.setVisibility(View.INVISIBLE);
        this.addView(retryButtonIV, params2);

        // init loginButtonIV
        loginButtonIV = new ImageView(getContext());
        loginButtonIV.setImageResource(R.drawable.global_loading_login);
        loginButtonIV.setVisibility(View.INVISIBLE);
        this.addView(loginButtonIV, params2);

        // init showLoadingPB
        showLoadingPB = new ProgressBar(getContext());
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // The spinner's look comes from the global_loading animation drawable rather than the
        // default.
        showLoadingPB.setIndeterminateDrawable(getResources().getDrawable(R.anim.global_loading));
        showLoadingPB.setVisibility(View.INVISIBLE);
        addView(showLoadingPB, params3);

        // 页面颜色背景
        this.setBackgroundColor(getResources().getColor(R.color.sns_bg));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // When inflated from XML, the overlay starts hidden, overriding the VISIBLE set by
        // intiEvent during construction; when built in code, it stays visible.
        this.setVisibility(View.INVISIBLE);
    }

    public void close() {
        setVisibility(View.INVISIBLE);
    }

    enum state {
        errorNet, errorEmpty, errorNoLogin, loading
    }

    /**
     * Null until a show method runs; the button listener reads it to pick the callback.
     */
    public state curState;

    private void hideAllView() {
        // Hides every child, including the spinner, then shows the overlay itself, so each show
        // method starts from a blank visible panel.
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        this.setVisibility(View.VISIBLE);
    }

    public void showErrorNet() {
        curState = state.errorNet;
        hideAllView();
        showErrorNetIV.setVisibility(View.VISIBLE);
        retryButtonIV.setVisibility(View.VISIBLE);
    }

    public void showErrorEmpty() {
        curState = state.errorEmpty;
        hideAllView();
        showErrorEmptyIV.setVisibility(View.VISIBLE);
        retryButtonIV.setVisibility(View.VISIBLE);
    }

    public void showErrorNologin() {
        curState = state.errorNoLogin;
        hideAllView();
        showErrorNoLoginIV.setVisibility(View.VISIBLE);
        loginButtonIV.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        curState = state.loading;
        hideAllView();
        // No button is shown while loading, so no callback can fire in this state.
        showLoadingPB.setVisibility(View.VISIBLE);
    }

    public void intiEvent() {
        setVisibility(View.VISIBLE);
        setBackgroundColor(getResources().getColor(R.color.sns_bg));

        retryButtonIV.setOnClickListener(clickListener);
        loginButtonIV.setOnClickListener(clickListener);
        // 消费自身的点击，不让其传到下层视图
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setLoadingListener(LoadingListener ll) {
        this.loadingListener = ll;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the action depends on the recorded state rather
            // than on which button was tapped.
            switch (curState) {
                case errorNet:
                    if (null != loadingListener) loadingListener.loadingTryNet();
                    break;
                case errorEmpty:
                    if (null != loadingListener) loadingListener.loadingTryGetData();
                    break;
                case errorNoLogin:
                    if (null != loadingListener) loadingListener.loadingLogin();
                // The loading state lands here and does nothing.
                default:
                    break;
            }
        }
    };

    /**
     * Callbacks for the three error states: retry the network, fetch the data again, and log in.
     */
    public interface LoadingListener {
        public void loadingTryNet();
        public void loadingTryGetData();
        public void loadingLogin();
    }
}
