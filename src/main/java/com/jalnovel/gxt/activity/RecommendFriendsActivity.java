/*
 * Shows a grid of suggested users one page at a time and opens a user's detail screen on tap. The
 * intent extras set the title and pick the source. Type "1" uses the recommend-friend request with
 * a count of 3; any other type is passed to the user search request. Both requests share the page
 * counter. Each non-empty reply replaces the grid and advances the page, and the change button
 * fetches the next page from the same source. When a later page comes back empty, page is reset to
 * 0 and the first page is requested again.
 */
package com.jalnovel.gxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.adapter.RecommendedFriendAdapter;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.SearchRecommendFriendRequest;
import com.jalnovel.gxt.request.SearchUserRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.User;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.app.BaseActivity;
import x.y.afinal.widget.ToastUtil;

public class RecommendFriendsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView tv_title;
    private GridView gv_friend;
    private RecommendedFriendAdapter mAdapter;
    private List<User> data = new ArrayList<User>();
    private String type = "";
    /**
     * Zero-based page index. Requests send page × 20 as the offset, so page 2 sends 40.
     */
    private int page = 0;
    private int fetchSize = 20;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friends);
        initView();
        getIntentData();
    }

    /**
     * Expects both "title" and "type" extras to be present, since type is compared without a null
     * check.
     */
    private void getIntentData() {
        title = getIntent().getExtras().getString("title");
        tv_title.setText(title);
        type = getIntent().getExtras().getString("type");
        if (type.equals("1")) {
            searchRecommendFriendReuqest();
        } else {
            searchFriendRequest(type);
        }
    }

    private void initView() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        gv_friend = (GridView) findViewById(R.id.gv_friend);
        gv_friend.setOnItemClickListener(this);
        mAdapter = new RecommendedFriendAdapter(getActivity());
        gv_friend.setAdapter(mAdapter);
        tv_title = (TextView) findViewById(R.id.tv_title);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.btn_change:
            getNxet();
            break;
        default:
            break;
        }

    }

    /**
     * Uses the same dispatch as getIntentData. Because page was already advanced after the last
     * non-empty reply, this loads the following page.
     */
    private void getNxet() {
        if (type.equals("1")) {
            searchRecommendFriendReuqest();
        } else {
            searchFriendRequest(type);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the detail screen for the tapped user by mobile number, marked with userType
        // "normal".
        Bundle bundle = new Bundle();
        bundle.putString("phone", mAdapter.getItem(position).getMobileNumber());
        bundle.putString("userType", "normal");
        gotoActivity(FriendDetailActivity.class, bundle);
    }

    private void searchFriendRequest(String type) {
        SearchUserRequest request = new SearchUserRequest(getActivity());
        request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
                .getUser().getMobileNumber());
        request.setType(type);
        request.setPage(page * 20);
        request.setFetchSize(fetchSize);
        request.initEntity();
        request.setLoadingDialogTip("正在获取数据...");
        request.setOnReceiveDataListener(new OnReceiveDataListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Object... t) {
                List<User> data = (List<User>) t[0];
                // An empty reply on page 0 means there is nothing to show. An empty reply on a
                // later page means the list is exhausted, so page wraps to 0 and the first page is
                // reloaded. A non-empty reply replaces the adapter data rather than appending,
                // then advances page.
                if (data.size() == 0) {
                    if (data.size() == 0 && page == 0) {
                        ToastUtil.showShort(getActivity(), "暂时没有好友可以推荐...");
                    } else if (data.size() == 0 && page != 0) {
                        page = 0;
                        searchFriendRequest(type);
                        ToastUtil.showShort(getActivity(), "已经没有其他朋友可以推荐了...");
                    }
                } else {
                    mAdapter.setData(data);
                    mAdapter.notifyDataSetChanged();
                    page = page + 1;
                }
            }
        });
        request.post();
    }

    private void searchRecommendFriendReuqest() {
        SearchRecommendFriendRequest request = new SearchRecommendFriendRequest(
                getActivity());
        request.setMobileNumber(UserSharedPreference.getInstance(getActivity())
                .getUser().getMobileNumber());
        request.setHasCount(3);
        request.setPage(page * 20);
        request.setFetchSize(fetchSize);
        request.setLoadingDialogTip("正在获取数据...");
        request.initEntity();
        request.setOnReceiveDataListener(new OnReceiveDataListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Object... t) {
                List<User> data = (List<User>) t[0];
                // Same page handling as searchFriendRequest, except the wrap-around retry calls
                // this method again.
                if (data.size() == 0) {
                    if (data.size() == 0 && page == 0) {
                        ToastUtil.showShort(getActivity(), "暂时没有好友可以推荐...");
                    } else if (data.size() == 0 && page != 0) {
                        page = 0;
                        searchRecommendFriendReuqest();
                        ToastUtil.showShort(getActivity(), "已经没有其他朋友可以推荐了...");
                    }
                } else {
                    mAdapter.setData(data);
                    mAdapter.notifyDataSetChanged();
                    page = page + 1;
                }
            }
        });
        request.post();
    }
}
