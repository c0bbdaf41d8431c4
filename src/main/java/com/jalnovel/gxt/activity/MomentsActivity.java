/*
 * Lists the moments of the user whose id comes in the momentsId extra and lets the viewer praise,
 * comment on, collect and delete them. If that id is the logged-in user's, pages come from
 * MomentListRequest and the publish button shows; otherwise they come from MyMomentListRequest. A
 * page-0 response adds the owner header once and clears the adapter, and later pages append.
 * onGlobalLayout infers the soft keyboard from a height change, then shows the comment bar and
 * shrinks the list, restoring both on close. Row buttons reach onPressBtnListener, which records
 * the row that btn_send comments on.
 */
package com.jalnovel.gxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.MomentsAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AddCollectionRequest;
import com.jalnovel.gxt.request.MomentListRequest;
import com.jalnovel.gxt.request.MyMomentListRequest;
import com.jalnovel.gxt.request.PraiseRequest;
import com.jalnovel.gxt.request.RemoveMomentRequest;
import com.jalnovel.gxt.request.SubmitCommentRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.jalnovel.gxt.widget.MomentToolPopWindow;
import com.jalnovel.gxt.widget.MomentsHeader;
import com.jalnovel.gxt.widget.MomentsItem;
import com.qh.model.Comment;
import com.qh.model.Praise;
import com.qh.model.WriteWithBLOBs;

import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.app.Configure;
import x.y.afinal.app.DLog;
import x.y.afinal.widget.ToastUtil;

/**
 * 说说界面，包括校友圈、校园风采
 *
 */
public class MomentsActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AbsListView.OnScrollListener, ViewTreeObserver.OnGlobalLayoutListener{

	private Button btn_send;//评论发送按钮
	private Button btn_right;//发布说说按钮
	private ProgressBar pb_loading;
	
	private EditText ed_comment;//评论内容
	private TextView tv_title;
	private LinearLayout ll_comment;
	private LinearLayout ll_root;
	private LinearLayout ll_title;
	
	private MomentsHeader header;
	
	private MomentsAdapter mAdapter;
    private PullToRefreshListView mPullRefreshListView;//说说的列表
    private MomentsItem selectMomentsItem; 
    
    private AlertDialog collectDialog;//收藏说说对话框
    
    /**
     * Pixel height of the keyboard, measured in onGlobalLayout; together with the comment bar and
     * title heights it sets the list height while typing.
     */
    private int inputMethodHeight = 0;//输入法的高度
    private int commentLayoutHeight = 0;//输入栏的高度
    private int titleHeight = 0;//标题栏的高度
    
    /**
     * Set and cleared only by onGlobalLayout; showSoftInput and onScrollStateChanged read it.
     */
    private boolean isInputMethodShow = false;//是否显示输入法
    
    private InputMethodManager inputMethodManager = null;
    
    /**
     * Id of the user whose moments are shown; compared with the logged-in user's id to pick the
     * request, the publish button and the header's image click state.
     */
    private String momentId = "";//说说所属的人的id
    
    /**
     * The offset sent is page * fetchSize, so page 3 asks for items starting at 60.
     */
    private int page = 0;
    private int fetchSize = 20;
    
    /*说说所属用户的信息*/
    private String momentOwerName = "";
    private String momentOwerId = "";
    private String momentOwerImage = "";
    
    /**
     * Moment id of the row last chosen with the comment button; btn_send submits to it and to
     * momentPosition.
     */
    private String momentsId = "";
    
    private int momentPosition = 0;
    
    private int momentCategory = 0;//0 校友圈，其他为校园风采
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments);
		
		getIntentData();
		initView();
		// Shows the refresh indicator while the first page loads.
		mPullRefreshListView.setRefreshing(true);
		getMomentsList();
	}
	
	private void getIntentData() {
		// Defaults to 0 (校友圈) when absent; getExtras() must not be null here.
		momentCategory = getIntent().getExtras().getInt("moment_categroy", 0);
		momentId = this.getIntent().getExtras().getString("momentsId");
	}
	
	private void loadingComplete(boolean isComplete) {
		if(isComplete) {
			// INVISIBLE rather than GONE, so the progress bar keeps its space in the layout.
			pb_loading.setVisibility(View.INVISIBLE);
		} else {
			pb_loading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(momentCategory == 0) {
			tv_title.setText("校友圈");
		} else {
			tv_title.setText("校园风采");
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		ll_title = (LinearLayout)findViewById(R.id.ll_title);
		ll_root.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		ed_comment = (EditText) findViewById(R.id.ed_comment);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_moments);
		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnScrollListener(this);
		mPullRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		
		// Only the owner of the listed moments gets the publish button.
		if(UserSharedPreference.getInstance(getActivity()).getUser().getId().equals(momentId)) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.INVISIBLE);
		}
		
		mAdapter = new MomentsAdapter(getActivity());
		mAdapter.setUserId(UserSharedPreference.getInstance(getActivity()).getUser().getId());
		mAdapter.setOnPressBtnListener(onPressBtnListener);
		mPullRefreshListView.setAdapter(mAdapter);
	}

	/**
	 * 将“我的说说”头添加至ListView
	 */
	private void setHeadToListView(){
		// A count of at most 1 means MomentsHeader is not yet present, so repeated page-0
		// responses add it only once; onItemLongClick offsets positions by these two header rows.
		if (mPullRefreshListView.getRefreshableView().getHeaderViewsCount() <= 1) {//避免多次被添加
			MomentsHeader momentsHeader = new MomentsHeader(getActivity());
			momentsHeader.setUserName(momentOwerName);
			momentsHeader.setUserImage(momentOwerImage);
			if(UserSharedPreference.getInstance(getActivity()).getUser().getId().equals(momentId)){
				momentsHeader.setUserImageClickState(true);
			}else{
				momentsHeader.setUserImageClickState(false);
			}
			mPullRefreshListView.getRefreshableView().addHeaderView(momentsHeader);
		}
	}

	/**
	 * 获取说说列表
	 */
	public void getMomentsList() {
		if (UserSharedPreference.getInstance(getActivity()).getUser().getId().equals(momentId)) {
			getMomentListRequest();
		} else {
			getOtherMomentListRequest();
		}
	}
	
	private void getItemView(int position) {
		// Builds a fresh row view (convertView null) for the position rather than finding the
		// on-screen one, and keeps its MomentsItem child in selectMomentsItem.
		selectMomentsItem = (MomentsItem) mAdapter.getView(position, null, null).findViewById(R.id.momentsItem1);
	}

	/**
	 * 获取评论布局高度
	 * @return
	 */
	private int getCommentLayoutHeight() {
		return ll_comment.getHeight();
	}

	/**
	 * 恢复列表高度
	 */
	private void resumeListViewHeight(){
		ViewGroup.LayoutParams lp = mPullRefreshListView.getLayoutParams();
		// titleHeight is measured by calculateListViewHeight, which runs in the keyboard-shown
		// branch before this restore can be reached.
		int listViewHeight = Configure.screenHeight - titleHeight;
		if(lp.height != listViewHeight){
			lp.height = listViewHeight;
			mPullRefreshListView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(getActivity(),PublishStateActivity.class);
			// onActivityResult does not check this request code and reacts only to result code
			// 888.
			startActivityForResult(intent, 999);
			break;
		case R.id.btn_send:
			String comment = ed_comment.getText().toString();
			// Only the exact empty string is rejected; whitespace-only text is submitted.
			if(comment.equals("")){
				ToastUtil.showShort(getActivity(), "评论内容不能为空...");
			}else{
				sumbitCommentRequest(momentsId, comment, momentPosition);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		case 888:
			// Reloads using whatever page value is current.
			mPullRefreshListView.setRefreshing(true);
			getMomentsList();
			break;
		}
	}
	
	/**
	 * 显示输入法时计算高度及恢复高度
	 */
	private void calculateListViewHeight(){
		titleHeight = ll_title.getHeight();
		ViewGroup.LayoutParams lp = mPullRefreshListView.getLayoutParams();
		// Visible list height while typing, e.g. screen 1920 − title 144 − keyboard 700 − comment
		// bar 120 = 956 pixels.
		int listViewHeight = Configure.screenHeight - titleHeight - inputMethodHeight - commentLayoutHeight;
		if(lp.height != listViewHeight){
			lp.height = listViewHeight;
			mPullRefreshListView.setLayoutParams(lp);
		}
	}

	 @Override
     public void onRefresh(PullToRefreshBase<ListView> refreshView) {
         // A pull from the top reloads page 0, whose response clears the adapter; a pull from the
         // bottom fetches the next page. Both show pb_loading until the response calls
         // loadingComplete(true).
         if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
        	 page = 0;
        	 getMomentsList();
        	 loadingComplete(false);
         } else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
        	 page += 1;
        	 getMomentsList();
        	 loadingComplete(false);
         }
     }
	 
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change, including the start of a drag, closes an open keyboard.
		if (isInputMethodShow) {
			hideSoftInput();
		}
	}
	
	@Override
	public void onGlobalLayout() {
		// Root view height minus ll_root's height; with the keyboard up, e.g. 1920 − 1200 = 720,
		// which passes the 200-pixel threshold.
		int heightDiff = ll_root.getRootView().getHeight() - ll_root.getHeight();//计算输入法高度
		if (heightDiff > 200) {
			inputMethodHeight = heightDiff;
			// Later layouts while the keyboard stays open only move the list selection. The first
			// layout after it opens shows the comment bar, sets the flag so this branch runs once,
			// and measures the bar before resizing the list.
			if(isInputMethodShow){
				mPullRefreshListView.getRefreshableView().setSelection(mPullRefreshListView.getRefreshableView().getBottom());
			}else{
				ll_comment.setVisibility(View.VISIBLE);
				ed_comment.requestFocus();
				isInputMethodShow = true;
				commentLayoutHeight = getCommentLayoutHeight();
				calculateListViewHeight();
			}
		} else {
			// Keyboard closed: hide the bar, drop focus, restore the list height and undo the
			// adapter's hideOther from onPressComment.
			if (isInputMethodShow) {
				isInputMethodShow = false;
				ll_comment.setVisibility(View.INVISIBLE);
				ed_comment.clearFocus();
				resumeListViewHeight();
				mAdapter.showAll();
			}
		}
	}
	
	/**
	 * 显示输入法
	 */
	private void showSoftInput() {
		// Toggling an open keyboard would close it, so an open one is left as it is.
		if (!isInputMethodShow) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
	
	/**
	 * 隐藏输入法
	 */
	private void hideSoftInput() {
		// The comment box's window is the activity's, whichever view (if any) has focus.
		inputMethodManager.hideSoftInputFromWindow(ed_comment.getWindowToken(), 0);
	}
	
	/**
	 * 获取自己说说的列表
	 */
	private void getMomentListRequest() {
		MomentListRequest request = new MomentListRequest(getActivity());
		request.setUserId(momentId);
		// setStartNumber gets the offset and setEndNumber the batch size, e.g. page 1 asks for 20
		// items from item 20.
		request.setStartNumber(page * fetchSize);
		request.setEndNumber(fetchSize);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				// Response layout: t[0] status, t[1..3] owner id, name and image, t[4] the
				// moments. Any status other than 1 only ends the refresh.
				int status = (Integer) t[0];
				loadingComplete(true);
				if(status == 1) {
					// For page 0 the header is added and the old rows cleared before appending, so
					// a top-pull reload replaces the list.
					if (page == 0) {
						momentOwerId = (String) t[1];
						momentOwerName = (String) t[2];
						momentOwerImage = (String) t[3];
						setHeadToListView();
						mAdapter.clearAllData();
					}
					List<WriteWithBLOBs> listData = (List<WriteWithBLOBs>) t[4];
					// An empty batch leaves the adapter unchanged and just ends the refresh.
					if(listData.size() == 0) {
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					mAdapter.addData(listData);
				}
				mPullRefreshListView.onRefreshComplete();
			}	
		});
		request.post();
	}
	
	/**
	 * 获取别人的说说列表
	 */
	private void getOtherMomentListRequest() {
		// Same response handling as getMomentListRequest, with a page offset and fetch size, plus
		// an explicit notifyDataSetChanged after appending.
		MyMomentListRequest request = new MyMomentListRequest(getActivity());
		request.setFetchSize(fetchSize);
		request.setPage(page * fetchSize);
		request.setUserId(momentId);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				int status = (Integer) t[0];
				loadingComplete(true);
				if(status == 1) {
					if (page == 0) {
						momentOwerId = (String) t[1];
						momentOwerName = (String) t[2];
						momentOwerImage = (String) t[3];
						setHeadToListView();
						mAdapter.clearAllData();
					}
					List<WriteWithBLOBs> listData = (List<WriteWithBLOBs>) t[4];
					if(listData.size() == 0) {
						mPullRefreshListView.onRefreshComplete();
						return;
					}
					mAdapter.addData(listData);
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}	
		});
		request.post();
	}

	/**
	 * 发表点赞请求
	 * @param commentWriteid 点赞时为说说的ID，取消点赞时为点赞的ID
	 * @param position 说说的index
	 * @param isPraise true 点赞，false 取消点赞
	 */
	private void sendPraiseRequest(String commentWriteid, int position, boolean isPraise) {
		PraiseRequest request = new PraiseRequest(getActivity());
		if (isPraise == true) {
			request.setLoadingDialogTip("正在点赞...");
		} else {
			request.setLoadingDialogTip("正在取消点赞...");
		}
		request.setCommentWriteid(commentWriteid);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setPosition(position);
		request.setPraiseType(isPraise);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				// t[0] echoes the position set on the request; t[1] is the new praise id, or "-1"
				// when the praise was removed.
				int position = (Integer) t[0];
				String praiseId = (String) t[1];
				if(praiseId.equals("-1")){
					// Removal drops the logged-in user's entries from the row's praise list and
					// clears its praise flag and id.
					for(int i = 0 ; i < mAdapter.getItem(position).getPraises().size(); i ++){
						if(UserSharedPreference.getInstance(getActivity()).getUser().getId().equals(mAdapter.getItem(position).getPraises().get(i).getUserid())){
							mAdapter.getItem(position).getPraises().remove(i);//移除指定用户的点赞
							mAdapter.getItem(position).setPraise(false);
							mAdapter.getItem(position).setPraiseId("");
						}
					}
				}else{
					// A new praise goes to the front, and its id is stored so the next press of
					// the button sends it to cancel.
					Praise p = new Praise();
					p.setUserName(UserSharedPreference.getInstance(getActivity()).getUser().getRealName());
					p.setUserid(UserSharedPreference.getInstance(getActivity()).getUser().getId());
					mAdapter.getItem(position).getPraises().add(0, p);//追加一个点赞
					mAdapter.getItem(position).setPraise(true);
					mAdapter.getItem(position).setPraiseId(praiseId);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		request.post();
	}

	/**
	 * 说说收藏请求
	 * @param record 说说的id
	 */
	private void momentCollectRequest(String record) {
		AddCollectionRequest request = new AddCollectionRequest(getActivity());
		request.setLoadingDialogTip("正在加入收藏...");
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setRecord(record);
		// Collection type "3", with the moment id as the record.
		request.setType("3");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				ToastUtil.showShort(getActivity(), "收藏成功...");
			}
		});
		request.post();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions 0 and 1 are header rows; the first moment arrives as 2 and maps to adapter
		// index 0. True is returned in every case, consuming the long press.
		if (position >= 2) {
			position = position - 2;
			// The moment id is passed both as the record to collect and as the id to delete.
			showCollectDialog(String.valueOf(mAdapter.getItem(position).getId()),mAdapter.getItem(position).getWriteUserid(),String.valueOf(mAdapter.getItem(position).getId()),position);
		}
		return true;
	}
	
	private void showCollectDialog(final String recorId,final String writeUserid,final String id,final int listIndex){
		final String[] itemsByOther = { "收藏","取消" };
		final String[] itemsByMe = { "收藏","删除","取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Own moments get a third option, 删除, at index 1, which moves 取消 to index 2.
		if(writeUserid.equals(UserSharedPreference.getInstance(getActivity()).getUser().getId())){
			builder.setItems(itemsByMe, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int position) {
					if (position == 0) {
						momentCollectRequest(recorId);
					} else if(position == 1){
						removeMoment(id, listIndex);
					} else {
						collectDialog.dismiss();
					}
				}
			});
		}else{
			builder.setItems(itemsByOther, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int position) {
					if (position == 0) {
						momentCollectRequest(recorId);
					} else if(position == 1){
						collectDialog.dismiss();
					}
				}
			});
		}
		// Kept in a field so the 取消 item's click handler can dismiss it.
		collectDialog = builder.create();
		collectDialog.show();
	}
	
	/**
	 * 回复评论
	 * @param Id
	 * @param text
	 */
	private void sumbitCommentRequest(String Id,String text,final int position) {
		DLog.d(TAG, "说说的内容ID:"+ Id);
		SubmitCommentRequest request = new SubmitCommentRequest(getActivity());
		request.setcType("1");
		request.setLoadingDialogTip("正在提交评论...");
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setOrderId("-1");
		request.setCommentType("1");
		request.setcType("1");
		request.setCommentWriteid(Id);
		request.setText(text);
		request.setPosition(position);
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				Comment comment = (Comment) t[0];//在每次评论后接受一条评论的对象
				// The position echoed back is the one set on the request from momentPosition.
				int position = (Integer) t[1];//回调回来的说说position
				mAdapter.getItem(position).getComments().add(comment);
				mAdapter.notifyDataSetChanged();
				// Hiding the keyboard lets onGlobalLayout hide the comment bar and restore the
				// list height.
				hideSoftInput();
				ed_comment.setText("");
			}

		});
		request.post();
	}
	/**
	 * 删除说说
	 * @param id 说说的ID
	 * @param position 说说的index
	 */
	private void removeMoment(String id,final int position) {
		RemoveMomentRequest request = new RemoveMomentRequest(getActivity());
		request.setId(id);
		request.setMobileNumber(UserSharedPreference.getInstance(getActivity()).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在删除说说...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				// position is the list index captured when the dialog was opened.
				mAdapter.getData().remove(position);//移除指定的说说
				mAdapter.notifyDataSetChanged();
			}
		});
		request.post();
	}
	
	/**
	 * 说说Item里面的评论、点赞按钮的点击事件
	 */
	private MomentToolPopWindow.OnPressBtnListener onPressBtnListener = new MomentToolPopWindow.OnPressBtnListener() {
		
		@Override
		public void onPressGood(int position, boolean isPraise) {
			// isPraise is the row's current state: an unpraised row sends the moment id to praise,
			// and a praised one sends its stored praise id to cancel.
			if (isPraise == false) {
				sendPraiseRequest(String.valueOf(mAdapter.getItem(position).getId()), position, !isPraise);
			} else {
				sendPraiseRequest(mAdapter.getItem(position).getPraiseId(), position, !isPraise);
			}
		}

		@Override
		public void onPressComment(int position) {
			// Opening the keyboard triggers onGlobalLayout, which shows the comment bar and
			// shrinks the list.
			showSoftInput();
			getItemView(position);
			mAdapter.hideOther(position);
			// These two values are the target that btn_send later submits to.
			momentPosition = position;
			momentsId = String.valueOf(mAdapter.getItem(position).getId());
			ed_comment.setHint("回复:"
					+ mAdapter.getItem(position).getWriteName());
		}
	};
}
