/*
 * Shows a pop-up dialog with a paged list of comments and their replies for one content item, plus
 * an input box for posting a new comment or a reply. The constructor inflates the layout, sizes
 * the window, wires the send button and requests the first page. A single lazily created
 * HttpHandler receives both list pages and post results, told apart by message code. The handler
 * also holds the item being sent between the click and the response. commentId decides whether a
 * send is a top-level comment (-1) or a reply. Tapping a row and choosing the reply pop-up sets
 * it, and lowering the keyboard resets it.
 */
package cn.melsarel.sns.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsarel.sns.R;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.activity.gamedetail2.GameDetailActivity2;
import cn.melsarel.sns.activity.special.BaseSpecialActivity;
import cn.melsarel.sns.config.Constant;
import cn.melsarel.sns.config.ErrcodeInfo;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.CommentData;
import cn.melsarel.sns.entity.response.ReplyCommentData;
import cn.melsarel.sns.util.L;
import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.string.StringUtils;
import cn.melsarel.sns.view.input.ActionFaceForDialog;
import cn.melsarel.sns.view.input.ResizeLayout;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshBase;
import cn.melsarel.sns.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 评论回复对话框
 */
public class ActionCommonCommentDialog {

	/**
	 * Created on first use by getHandler; the list-fetch and add-comment requests both deliver
	 * their results here.
	 */
	private HttpHandler handler;
	/**
	 * Message codes passed to getHtmlByThread and matched in handleMessage's switch.
	 */
	private final int handler_getCommentList = 1;
	private final int handler_addComment = 2;
	
	private Context context;
	private Dialog dialog; // 对话框窗体
	private WindowManager.LayoutParams lp; // 窗体参数变量
	private Window window; // 对话框窗口
	public ActionFaceForDialog actionFace = null;

	private View shared_dialogView; 	// 提示框视图
	private EditText contentET;			// 输入框内容
	private TextView contentTv2;		// 提示文本框
	private Button okButton; 			// 确定按钮
	private Button cancelButton; 		// 取消按钮
	private ConfirmDialogListener listener;
	
	/**
	 * Flat list mixing CommentData and ReplyCommentData, with each comment followed by its
	 * replies; indexes match adapter rows, so item-click positions index straight into it.
	 */
	private List<Object> commentDataList;
	private CommentAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Number of pages already loaded; the next request asks for page curPage+1, and a pull-down
	 * resets it to 0.
	 */
	private int curPage = 0;

	private boolean curPageIsLastPage = false;
	private ActionBasePopup actionBasePopup;
	private String TAG = "ActionGameCommentLayout";
	/**
	 * Stays -1 until a list response arrives; a successful post only increments and broadcasts it
	 * when it is already 0 or more.
	 */
	public int total = -1;
	
	private int contentId;
	/**
	 * -1 means the next send is a top-level comment; any other value is the id of the comment or
	 * reply being answered.
	 */
	private int commentId = -1;
	private int comeFrom = -1;
	/**
	 * Row index of the last tapped item; the reply pop-up reads it when clicked, and the send
	 * copies it into sentPosition.
	 */
	private int curPostion;
	private boolean isSoftUp = false;

	/**
	 * setContentView must run before the findViewById calls, and initListView must run before
	 * startLoadData because the response handler drives listView; come is sent as the comeFrom
	 * parameter on every request.
	 */
	public ActionCommonCommentDialog(Context ctt,int contentId,int come) {
		this.comeFrom = come;
		this.context = ctt;
		this.contentId = contentId;
		shared_dialogView = ((LayoutInflater) ctt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_game_comment, null);
		dialog = new Dialog(ctt, R.style.intput_dialog2); 	// 创建自定义样式对话框
		dialog.setContentView(shared_dialogView);
		initListView();
		window = dialog.getWindow(); 						// 得到对话框窗口
		window.setGravity(Gravity.TOP);
		window.setWindowAnimations(R.style.mystyle);
		lp = window.getAttributes(); 						// 设置窗口宽度
		// Stretches the top-aligned dialog to the full screen width reported by the application.
		lp.width = SysApplication.getInstance().getScreenWidth();
		window.setAttributes(lp);

		contentET = (EditText) dialog.findViewById(R.id.input_edit);
		okButton = (Button) dialog.findViewById(R.id.input_send_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = contentET.getText().toString();
				// A blank or whitespace-only message only shows a toast; nothing is sent.
				if(StringUtils.isBlank(msg)){
					Toast.makeText(context, "说点您的看法吧", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// When no user is logged in, the input is hidden and the host activity, if it
					// is one of the two known types, is asked to show its login prompt; the send
					// is abandoned either way.
					if(SysApplication.getInstance().getMy(false)==null){
						actionFace.HideCommentEdit();
						if(ActionCommonCommentDialog.this.context instanceof GameDetailActivity2){
							((GameDetailActivity2)ActionCommonCommentDialog.this.context).isLogined(context.getResources().getString(R.string.login_show_tip_comment));
						}else if(ActionCommonCommentDialog.this.context instanceof BaseSpecialActivity){
							((BaseSpecialActivity)ActionCommonCommentDialog.this.context).gotoLogin(context.getResources().getString(R.string.login_show_tip_comment));
						}
						return;
					}
				}
				// The listener is told before the request goes out, so it fires whether or not the
				// post later succeeds.
				if(listener!=null){
					listener.confirmDialogOK();
				}
				
				Map<String, String> mapParms = new HashMap<String, String>();
				// Reply path: the ReplyCommentData prepared when the reply pop-up was clicked is
				// filled with the text and author, and the tapped row is recorded so the response
				// can insert it just below that row.
				if(commentId!=-1){
					mapParms.put("commentId", commentId+"");
					
					ReplyCommentData replyCommentData = getHandler().replyCommentData;
					replyCommentData.message = msg;
					replyCommentData.userId = SysApplication.getInstance().getMyUserId();
					replyCommentData.userNick = SysApplication.getInstance().getMy(false).nickName;
					getHandler().sentReply = replyCommentData;
					getHandler().sentPosition = curPostion;
				}else{
					// Clearing sentReply is what makes handleMessage treat the response as a new
					// top-level comment.
					getHandler().sentReply = null;
					CommentData commentData = new CommentData();
					commentData.message = msg;
					commentData.userId= SysApplication.getInstance().getMyUserId();
					commentData.userNick = SysApplication.getInstance().getMy(false).nickName;
					getHandler().commentData = commentData;
				}
				
				mapParms.put("contentId", contentId+"");
				mapParms.put("msg", msg);
				mapParms.put("comeFrom", comeFrom+"");
				mapParms.put("access_token", SysApplication.storageManage.getAccessToken());
				// Nothing is added to the list yet; the local item is inserted only when this
				// request returns errcode 0.
				SysApplication.httpHelper.getHtmlByThread(Href.getAddComment(), mapParms, true, "utf-8", getHandler(), handler_addComment);
			
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		
		Window dialogWindow = dialog.getWindow();
		// The keyboard starts hidden, and the window resizes instead of being covered when it
		// appears.
		dialogWindow.setSoftInputMode(
				WindowManager.LayoutParams
						.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		startLoadData();
		
		actionFace = new ActionFaceForDialog(context,
				(ResizeLayout) shared_dialogView
						.findViewById(R.id.commentWrapLayout),dialogWindow);
		
		// Back first closes the face panel; when hideFaceView returns false the key is left to the
		// dialog's default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return actionFace.hideFaceView();
				else
					return false;
			}
		});
	
		// Also closes the reply pop-up so it does not outlive the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (actionBasePopup != null)
					actionBasePopup.hidePopupWindow();
			}
		});
		
		commentDataList = new ArrayList<Object>();
		if(SysApplication.getInstance().getMy(false)==null)
			contentET.setHint("请先登录再评论");
		
		// Tracks keyboard state for onPause/onResume; lowering the keyboard also drops any reply
		// target, so the next send is a top-level comment again.
		actionFace.setOnSoftInputListener(new ActionFaceForDialog.OnSoftInputListener() {
			@Override
			public void onSoftInputUpListener() {
				isSoftUp = true;
			}
			@Override
			public void onSoftInputDownListener() {
				contentET.setHint("我也来说一句");
				ActionCommonCommentDialog.this.commentId =-1;
				isSoftUp = false;
			}
		});
		
	}
	
	/**
	 * Hides the input while the keyboard is up; onResume reopens it if isSoftUp is still true.
	 */
	public void onPause(){
		//先关闭键盘，在onResume重开
		if(actionFace!=null){
			if(isSoftUp)
				actionFace.HideCommentEdit();
		}
	}
	
	public void onResume(){
		if(isSoftUp){
			// Reopens the keyboard after a 100 ms delay rather than at once.
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					actionFace.showSoft();
				}
			}, 100);
		}
	
	}
	
	/**
	 * Pull-down restarts from the first page and re-enables loading more; pull-up requests the
	 * next page only while the last page has not been reached.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			curPage = 0;
			curPageIsLastPage = false;
			listView.setHasMoreData(true);
			startLoadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!curPageIsLastPage) {
				listView.setOnBottomMsg("加载中");
				startLoadData();
			}
		}
	};
	
	/**
	 * Pull-down refresh is on, pull-to-load is off, and loading more is triggered by scrolling to
	 * the bottom instead.
	 */
	private void initListView() {
		shared_dialogView.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		listView = (PullToRefreshListView) shared_dialogView.findViewById(R.id.pullscrollview);
		listView.setPullLoadEnabled(false);
		listView.setPullRefreshEnabled(true);
		listView.setScrollLoadEnabled(true);
		listView.getRefreshableView().setDividerHeight(0);
		listView.setOnRefreshListener(onRefreshListener);
		listView.getRefreshableView().setOnItemClickListener(onItemClickListener);
		listView.setClickable(true);
	}
	
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			curPostion = position;
			// The pop-up and its single "reply" label are built once and reused; because the
			// label's listener reads curPostion at click time, it always acts on the most recently
			// tapped row.
			if(actionBasePopup==null){
				actionBasePopup = new ActionBasePopup((Activity) context);
				TextView textView = new TextView(context);
				textView.setText("回复");
				textView.setTextColor(context.getResources().getColor(R.color.dialog_msg));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.comment_reply_text_size));
				textView.setBackgroundColor(context.getResources().getColor(R.color.white));
				actionBasePopup.initPoupWindowDefalut(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping your own comment or reply shows a tip and does nothing else;
						// otherwise commentId takes the row's id and the reply target's nick and
						// id are stored on the handler for the send button to complete.
						if(commentDataList.get(curPostion) instanceof CommentData){
							CommentData commentData = (CommentData) commentDataList.get(curPostion);
							if(isReplySelf(commentData.userId))
								return;
							commentId = commentData.id;
							ReplyCommentData replyCommentData = new ReplyCommentData();
							replyCommentData.replyedUserNick = commentData.userNick;
							replyCommentData.replyedUserId = commentData.userId;
							getHandler().replyCommentData = replyCommentData;
							// The hint only changes for a positive id; otherwise the target is
							// still stored but only a debug line is logged.
							if (commentId > 0) {
								contentET.setText("");
								contentET.setHint("回复:"+ ((CommentData)commentDataList.get(curPostion)).userNick);
							} else {
								L.d(TAG, "commentId出错："+ commentId);
							}
						}else if(commentDataList.get(curPostion) instanceof ReplyCommentData){
							ReplyCommentData commentData = (ReplyCommentData) commentDataList.get(curPostion);
							if(isReplySelf(commentData.userId))
								return;
							// Replying to a reply sends that reply's own id as commentId.
							commentId = commentData.id;
							ReplyCommentData replyCommentData = new ReplyCommentData();
							replyCommentData.replyedUserNick = commentData.userNick;
							replyCommentData.replyedUserId = commentData.userId;
							getHandler().replyCommentData = replyCommentData;
							if (commentId > 0) {
								contentET.setText("");
								contentET.setHint("回复:"+ ((ReplyCommentData)commentDataList.get(curPostion)).userNick);
							} else {
								L.d(TAG, "commentId出错："+ commentId);
							}
						}
						if(actionBasePopup!=null)
							actionBasePopup.hidePopupWindow();
						contentET.requestFocus();
						// Focus is requested first and the keyboard is forced 100 ms later.
						getHandler().postDelayed(new Runnable() {
							public void run() {
								ActionCommon.showForceInput(context, contentET);
							}
						}, 100);
					}
				});
			}
			actionBasePopup.showPopupWindow(dialog.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	};

	/**
	 * Runs on the looper it was created on; its public fields carry the pending post from the send
	 * click to the add-comment response.
	 */
	class HttpHandler extends Handler {
		public CommentData commentData;
		public ReplyCommentData replyCommentData;
		public ReplyCommentData sentReply;
		public int sentPosition;
		
		public HttpHandler() {
		}
		
		public HttpHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Both refresh indicators are stopped for every response, including add-comment
			// results.
			if (curPage == 0)
				listView.onPullDownRefreshComplete();
			listView.onPullUpRefreshComplete();
			
			String res = (String) msg.obj;
			// -11111111 marks a response with no readable errcode; such failures show the generic
			// retry tip instead of an ErrcodeInfo message.
			int errcode = JSONUtils.getInt(res, "errcode", -11111111);
			switch (msg.what) {
				case handler_getCommentList: 
					L.d(TAG, "获取评论列表返回数据：" + res);
					if (errcode == 0) {
						total = JSONUtils.getInt(res, "total", -11111111);
						// A total of 0 or less ends paging at once.
						if(total > 0){ // 有评论信息
							JSONArray json = JSONUtils.getJSONArray(res, "list", new JSONArray());
							if(json!=null){
								List<CommentData> commentDatas = CommentData.getCommentList(json);
								if (commentDatas != null && commentDatas.size() > 0) {
									// Only the first page clears the list, so a pull-down refresh
									// replaces the content while later pages append.
									if(curPage == 0){
										commentDataList.clear();
									}
									setAdapterData(commentDatas);
									
									if (adapter == null) {
										adapter = new CommentAdapter(commentDataList,context);
										listView.getRefreshableView().setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
									// Example with a page size of 10 and total 25: after the third
									// page curPage is 3 and 30 >= 25, so paging stops even though
									// the third page returned 10 rows.
									curPage++;
									// The last page is reached when this page is short or all of
									// the total has been loaded.
									if (commentDatas.size() < Constant.DEFALUT_PAGER_DATA_NUM || curPage * Constant.DEFALUT_PAGER_DATA_NUM >= total) {
										curPageIsLastPage = true;
										listView.setHasMoreData(false);
									}
								} else {
									// A page that parses to no comments also ends paging.
									curPageIsLastPage = true;
									listView.setHasMoreData(false);
								}
							}
						}else{
							curPageIsLastPage = true;
							listView.setHasMoreData(false);
							L.d(TAG, "返回数据为空");
						}
					} else {
						L.d(TAG, ErrcodeInfo.get(errcode));
						if(errcode!=-11111111){
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
						}else{
							SysApplication.getInstance().showTip("操作失败，请重试");
						}
					}
					break;
					
				case handler_addComment: 
					L.d(TAG, "添加评论返回数据：" + res);
					if(errcode==0){
						if(commentData!=null || replyCommentData!=null){
							// sentReply != null means this send was a reply. The reply goes right
							// after the tapped row, and a new top-level comment goes to index 0.
							if(sentReply!=null){ // 回复
								// Submit time is the local clock; the id comes from the response,
								// or -11111111 if it is absent.
								sentReply.submitTime = System.currentTimeMillis();
								sentReply.id = JSONUtils.getInt(res, "id", -11111111);
								// If sentPosition is no longer inside the list, the reply is not
								// shown locally.
								if(sentPosition<commentDataList.size())
									commentDataList.add(sentPosition+1, sentReply);
							}else{
								commentData.submitTime = System.currentTimeMillis();
								commentData.id =  JSONUtils.getInt(res,"id",-11111111);
								// New top-level comments appear at the top regardless of the page
								// they would belong to.
								commentDataList.add(0,commentData);
							}
							
							if (adapter == null) {
								adapter = new CommentAdapter(commentDataList,context);
								listView.getRefreshableView().setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							contentET.setText("");
							actionFace.HideCommentEdit();
						}
						// When the list never loaded (total still -1), no count broadcast is sent.
						if(total >= 0){
							total++;
							sendBroadcast(total);
						}
					}else {
						L.d(TAG, ErrcodeInfo.get(errcode));
						if(errcode!=-11111111){
							SysApplication.getInstance().showTip(ErrcodeInfo.get(errcode));
						}else{
							SysApplication.getInstance().showTip("操作失败，请重试");
						}
					}
					break;
			}
		}

		/**
		 * Flattens a page into commentDataList, placing each comment's replies right after it.
		 * Example with start 5 and comments A,B,C where A has replies a1,a2 and C has c1: A,B,C
		 * land at 5–7; key 0 gives pos 5, so a1,a2 go in at 6 and index becomes 7; key 2 gives pos
		 * 9 (C), and since 10 is not below size 10, c1 is appended after C.
		 */
		private void setAdapterData(List<CommentData> commentDatas) {
			LinkedHashMap<Integer, ArrayList<ReplyCommentData>> tmpMap = new LinkedHashMap<Integer, ArrayList<ReplyCommentData>>();
			for(int i=0;i<commentDatas.size();i++){
				if(commentDatas.get(i).replyList!=null){
					ArrayList<ReplyCommentData> tmpArray = CommentData.getReplyCommentList(commentDatas.get(i).replyList);
					if(tmpArray!=null && tmpArray.size()>0)
						tmpMap.put(i, tmpArray);
				}
			}
			
			// Index where this page's first comment lands; reply keys are offsets from it.
			int start = commentDataList.size();
			commentDataList.addAll(commentDatas);
			
			if (tmpMap.size() > 0) {
				int index = start;
				for (Map.Entry<Integer, ArrayList<ReplyCommentData>> entry : tmpMap.entrySet()) {
					int pos = index + entry.getKey();
					// When pos+1 is not below the list size, the replies are appended to the end
					// instead of inserted.
					if (pos + 1 < commentDataList.size()) {
						commentDataList.addAll(pos + 1, entry.getValue());
					} else {
						commentDataList.addAll(entry.getValue());
					}
					// Later comments have shifted down by the replies just inserted, so the base
					// moves by that many.
					index += entry.getValue().size();
				}
			}
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the first calling thread, which is the thread
	 * running the constructor through startLoadData.
	 */
	private HttpHandler getHandler() {
		if (handler == null) {
			handler = new HttpHandler();
		}
		return handler;
	}

	/**
	 * 设置标题
	 */
	public ActionCommonCommentDialog setTitle(String title) {
		// Puts the given text into the input box rather than into a title view.
		if (contentET != null) {
			contentET.setText(title);
			contentET.setVisibility(View.VISIBLE);
		} else {
			contentET.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置提示文本框内容
	 */
	public ActionCommonCommentDialog setContent(String content2) {
		if (content2 != null) {
			contentTv2.setText(content2);
			contentTv2.setVisibility(View.VISIBLE);
		} else {
			contentTv2.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置按钮上的文字
	 */
	public ActionCommonCommentDialog setBtnText(String ok, String cancel) {
		if (ok != null) {
			okButton.setText(ok);
			okButton.setVisibility(View.VISIBLE);
		}
		if (cancel != null) {
			cancelButton.setText(cancel);
			cancelButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	/**
	 * 设置按钮上的文字（只有单个按钮才用这个）
	 */
	public ActionCommonCommentDialog setSingleBtnText(String ok) {
		if (ok != null) {
			okButton.setText(ok);
		}
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
		}
		return this;
	}


	/**
	 * 设置按钮样式
	 */
	public ActionCommonCommentDialog setBtnLight(int ok, int cancel) {
		if (ok==1) {
			okButton.setBackgroundResource(R.drawable.login_btn_submit);
		}
		if (ok==0) {
			okButton.setBackgroundResource(R.drawable.login_btn_cancle);
		}
		if (cancel==1) {
			cancelButton.setBackgroundResource(R.drawable.login_btn_submit);
		}
		if (cancel==0) {
			cancelButton.setBackgroundResource(R.drawable.login_btn_cancle);
		}
		return this;
	}

	/**
	 * 设置是否可取消
	 */
	public ActionCommonCommentDialog setCancelable(boolean bool) {
		// Controls whether back and cancel calls can close the dialog; touching outside never
		// does.
		dialog.setCancelable(bool);
		return this;
	}

	/**
	 * 取得对话框对象
	 */
	public Dialog getShareDialog() {
		return dialog;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * 完成之后隐藏
	 */
	public void hide() {
		dialog.dismiss();
	}

	/**
	 * 完成之后隐藏
	 */
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

	public ActionCommonCommentDialog setListener(ConfirmDialogListener listener) {
		this.listener = listener;
		return this;
	}

	public interface ConfirmDialogListener {
		/**
		 * 点击确定
		 */
		public void confirmDialogOK();

		/**
		 * 取消
		 */
		public void confirmDialogCancel();
	}
	
	/**
	 * 加载数据
	 */
	public void startLoadData() {
		// Pages are requested 1-based as curPage+1, with top set to the shared page size used for
		// the last-page check.
		Map<String, String> mapParms = new HashMap<String, String>();
		mapParms.put("contentId", contentId+"");
		mapParms.put("comeFrom", comeFrom+"");
		mapParms.put("pageNumber", (curPage+1)+"");
		mapParms.put("top", Constant.DEFALUT_PAGER_DATA_NUM + "");
		SysApplication.httpHelper.getHtmlByThread(Href.getCommentListWiteReply(), mapParms, true, "utf-8", getHandler(), handler_getCommentList);
	}
	
	/**
	 * 不能自己回复自己
	 * @param userId 被回复者id 
	 */
	private boolean isReplySelf(int userId){
		//不能自己回复自己
		if(SysApplication.getInstance().getMy(false)!=null && userId == SysApplication.getInstance().getMyUserId()){
			// Returns true only when a user is logged in and the id is theirs; callers then stop
			// before setting a reply target.
			SysApplication.getInstance().showTip("您老就别自言自语了");
			return true;
		}else
			return false;
	}
	
	/**
	 * 发送广播
	 * @param cmtNum 总评论数
	 */
	public void sendBroadcast(int cmtNum)
	{
		// Tells other components the new comment count, sending contentId under the key gameId.
		Intent intent = new Intent();
		intent.putExtra("gameId", contentId);
		intent.putExtra("cmtNum", cmtNum);
		intent.setAction("cn.melsarel.sns.ReceiveBroadGameNum");
		context.sendBroadcast(intent);
	}
	
}
