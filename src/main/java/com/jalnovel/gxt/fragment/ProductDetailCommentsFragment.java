/*
 * Shows a paged comment list for one record under a header that can collapse it, with a footer
 * that loads the next page when tapped. The code outside must call GetCommentRequest with the
 * record id first. It posts a CommentRequest for the current page and, on a non-empty reply,
 * appends the comments to the adapter, grows the list to its full content height, puts the footer
 * back in its load-more state and advances page. Later footer taps reuse the stored record.
 * isCommentLoading blocks a second request while one is pending.
 */
package com.jalnovel.gxt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.ProductDetailCommentsAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.CommentRequest;
import com.qh.model.Comment;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.utils.Utils;

public class ProductDetailCommentsFragment extends Fragment implements
		View.OnClickListener {
	private View contentView;
	private LayoutInflater mInflater;
	// 评论列表
	private ListView lv_comment;
	// 评论列表List集合
	private List<Comment> comments = new ArrayList<Comment>();
	// 评论列表适配器
	private ProductDetailCommentsAdapter mAdapter;
	private LinearLayout ll_layout_expand_state;
	private ImageView iv_layout_expand_state;
	private View footView;
	//加载评论所需要的变量
	private LinearLayout ll_load_more,ll_loading;
	private boolean isCommentLoading=false;
	/**
	 * Counts the pages already received; the next request starts at page * fectchSize, so the
	 * third request (page 2) starts at 40.
	 */
	private int page = 0;
	private int fectchSize = 20;
	private String type = "";
	private String record = "";
	private String parentId = "";
    /**
     * Index 0 is shown while the list is expanded and index 1 while it is collapsed.
     */
    private int[] layoutExpandStateRes = {R.drawable.ic_open,R.drawable.ic_close};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		contentView = mInflater.inflate(R.layout.fragment_product_detail_comment, null);
		initView();
		return contentView;
	}

	private void initView() {
		lv_comment = (ListView) contentView.findViewById(R.id.lv_comments);
		footView = mInflater.inflate(R.layout.template_product_comment_footview, null);
		footView.setOnClickListener(this);
		ll_layout_expand_state=(LinearLayout)contentView.findViewById(R.id.ll_layout_expand_state);
		ll_layout_expand_state.setOnClickListener(this);
		ll_load_more = (LinearLayout)footView.findViewById(R.id.ll_load_more);
		ll_loading = (LinearLayout)footView.findViewById(R.id.ll_loading);
		// The footer is added before setAdapter, the order that older ListView implementations
		// require.
		lv_comment.addFooterView(footView);
		mAdapter=new ProductDetailCommentsAdapter(getActivity());
		lv_comment.setAdapter(mAdapter);
		iv_layout_expand_state=(ImageView) contentView.findViewById(R.id.iv_layout_expand_state);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores recordIn so that footer taps can request later pages of the same record. The reply
	 * arrives through the listener, which reads t[0] as the comment list.
	 */
	public void GetCommentRequest(String recordIn) {
		record = recordIn;
		// 获取评论数据
		CommentRequest commentRequest = new CommentRequest(getActivity());
		commentRequest.setRecord(record);
		// Parent id "0" and type "2" are sent on every request; the type and parentId fields are
		// not used here.
		commentRequest.setParentId("0");
		commentRequest.setType("2");
		commentRequest.setStartNumber(page * fectchSize);
		// The end number is set to the page size, 20, and not to start plus 20.
		commentRequest.setEndNumber(fectchSize);
		commentRequest.initEntity();
		commentRequest.setOnReceiveDataListener(new OnReceiveDataListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Object... t) {
				List<Comment> comments = (List<Comment>) t[0];
				// On an empty reply the footer is hidden, page is not advanced and
				// isCommentLoading keeps its value.
				if (comments.size() == 0) {
					footView.setVisibility(View.GONE);
				} else {
					//加载数据并且增加一页
					mAdapter.addData(comments);
					mAdapter.notifyDataSetChanged();
					// The height must be recomputed after each append, because the list's height
					// is fixed to its content.
					calculateListViewHeight();
					isCommentLoading = false;
					showLoadingState();
					page++;
				}

			}
		});
		commentRequest.post();
	}

	/**
	 * Gives the list an explicit height equal to the combined height of its rows, so every row is
	 * laid out at once. The cast means the list's parent must be a LinearLayout.
	 */
	private void calculateListViewHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_comment.getLayoutParams();
		lp.height = Utils.getListViewContentHeight(lv_comment);
		lv_comment.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ll_layout_expand_state){
			// Only VISIBLE and GONE are handled; an INVISIBLE list is left unchanged.
			if(lv_comment.getVisibility()==View.VISIBLE){
				iv_layout_expand_state.setImageResource(layoutExpandStateRes[1]);
				lv_comment.setVisibility(View.GONE);
			}else if(lv_comment.getVisibility()==View.GONE){
				iv_layout_expand_state.setImageResource(layoutExpandStateRes[0]);
				lv_comment.setVisibility(View.VISIBLE);
			}
			
		}else{
		//加载评论
		//如果数据没有加载完毕，不能点击进行下一次加载
		if (!isCommentLoading) {
			isCommentLoading = true;
			showLoadingState();
			GetCommentRequest(record);
		}
		}
	}
	/**
	 * Shows the spinner row while a load is pending and the load-more row otherwise; exactly one
	 * of the two is visible.
	 */
	private void showLoadingState(){
		if(isCommentLoading){
			ll_loading.setVisibility(View.VISIBLE);
			ll_load_more.setVisibility(View.GONE);
		}else{
		    ll_load_more.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.GONE);
		}
		
	}
}
