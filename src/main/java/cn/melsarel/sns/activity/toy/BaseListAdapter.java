/*
 * Adapter that shows one placeholder row for three states: no data, no network or not logged in.
 * Subclasses show real rows and fall back to this getView when they have none. Each placeholder
 * view is inflated on first use and cached. The no-network view's button forwards its click to a
 * listener that callers register.
 */
package cn.melsarel.sns.activity.toy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;

/**
 * 显示 无数据 无网络 无登录 正常列表页面三种状态
 * 
 */
public class BaseListAdapter extends BaseAdapter {
	protected Context context;

	protected View noDataView;
	protected View noNetView;
	protected View noLoginView;

	protected static final int No_DATA = 0;
	protected static final int No_NET = 1;
	protected static final int No_LOGIN = 2;
	protected static final int NORMAL = 4;

	/**
	 * While status is NORMAL, the subclass builds its own rows. The three other values pick which
	 * placeholder this class shows.
	 */
	protected int status = NORMAL;// 0无数据 1无网络 2为登录 4默认：没有状态改变（由adapter自行管理）

	public BaseListAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 获取无数据状态界面
	 * 
	 * @param context
	 * @return
	 */
	public View getNoDataView(Context context) {
		// The cached view keeps the context of the first call. Later context arguments are not
		// used.
		if (noDataView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noDataView = layoutInflater.inflate(R.layout.commont_no_data, null);
		}
		return noDataView;
	}

	/**
	 * 获取无网络状态界面
	 * 
	 * @param context
	 * @return
	 */
	public View getNoNetView(Context context) {
		if (noNetView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noNetView = layoutInflater.inflate(R.layout.commont_no_net, null);
			// The listener is read at click time, so it can be registered after this view has been
			// built.
			noNetView.findViewById(R.id.pull_tip_net_tv2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(btnClickListener!=null){
						btnClickListener.noNetViewBtnClick();
					}
				}
			});
		}
		return noNetView;
	}

	/**
	 * 获取未登录状态界面
	 * 
	 * @param context
	 * @return
	 */
	public View getNoLoginView(Context context) {
		if (noLoginView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			noLoginView = layoutInflater.inflate(R.layout.commont_no_login,
					null);
		}
		return noLoginView;
	}

	public void setNoNetView() {
		this.status = No_NET;
	}

	public void setNoLoginView() {
		this.status = No_LOGIN;
	}

	/**
	 * Clearing the cache makes the next getNoLoginView call inflate a fresh view.
	 */
	public void setNoLoginViewNull() {
		noLoginView = null;
	}

	@Override
	public int getCount() {

		// The placeholder adapter always has exactly one row.
		return 1;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Any status other than No_DATA, No_NET or No_LOGIN is reset to No_DATA after this call, so later
		// rows show the no-data view.
		switch (status) {
		case No_DATA:
			view = getNoDataView(context);
			break;
		case No_LOGIN:
			view = getNoLoginView(context);
			break;
		case No_NET:
			view = getNoNetView(context);
			break;
		default:
			view = getNoDataView(context);
			status = No_DATA;
			break;
		}

		// The placeholder row is four fifths of the screen height. For example, a height of 1920
		// gives 1920 * 4 / 5 = 1536 pixels.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SysApplication.getInstance()
						.getScreenHeight() * 4 / 5
		);
		view.setLayoutParams(layoutParams);
		return view;
	}
	
	/**
	 * noNetView按钮点击事件处理
	 */
	private OnNoNetViewBtnClickListener btnClickListener;

	public void setOnNoNetViewBtnClickListener(OnNoNetViewBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}
	
	/**
	 * 列表的nonetview和nodataview 按钮点击中转的接口
	 */
	public interface OnNoNetViewBtnClickListener{

		/**
		 * Called with no arguments when the button on the no-network view is clicked.
		 */
		public void noNetViewBtnClick();
	}

}
