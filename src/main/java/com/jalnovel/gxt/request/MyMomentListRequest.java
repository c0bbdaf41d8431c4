/*
 * Fetches a paged list of WriteWithBLOBs records for one user id and passes the author's details
 * and the list to sendDataToUI. A caller sets userId, page and fetchSize, and initEntity then
 * copies them as strings into the inherited params map. The anonymous listener handles the reply:
 * code 1 yields the author's id, realName and picId plus the parsed list, and code 2 shows the
 * server message and forwards only the code.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovel.gxt.listener.OnRequestListener;
import com.qh.model.WriteWithBLOBs;

import java.util.List;

import x.y.afinal.widget.ToastUtil;

/**
 * 我的动态列表接口
 * 
 */
public class MyMomentListRequest extends BaseRequest {

	private String userId = "";
	private static final String USERID = "userId";
	/**
	 * page goes out under the "offset" key and fetchSize under "pageSize". Both default to 0, so a
	 * request whose setters were never called sends "0" for each.
	 */
	private int page = 0;
	private static final String STARTNUMBER = "offset";
	private int fetchSize = 0;
	private static final String ENDNUMBER = "pageSize";

	public MyMomentListRequest(Context mContext) {
		super(mContext);
		setUrl("http://www.school-mall.example:8080/m/writei/myMomentList.do");
		// onRequestListener is declared further down, but as an instance field initializer it is
		// assigned before this constructor body runs, so the reference passed here is not null.
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();

		params.put(STARTNUMBER, String.valueOf(getPage()));
		params.put(ENDNUMBER, String.valueOf(getFetchSize()));
		params.put(USERID, getUserId());
	}

	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onLoading(long count, long current) {

		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(String result, String message, int respcode) {

			// Codes other than 1 and 2 are ignored, and onError is empty, so a failed request
			// produces no callback from this class.
			if (respcode == 1) {
				JSONObject jsonObject = JSON.parseObject(result);

				JSONObject user = jsonObject.getJSONObject("user");
				String userId = user.getString("id");
				String userName = user.getString("realName");
				String userImageUrl = user.getString("picId");

				// The "data" field is read back as a JSON string and parsed a second time into a
				// typed list.
				List<WriteWithBLOBs> momentList = JSON.parseArray(
						jsonObject.getString("data"), WriteWithBLOBs.class);

				sendDataToUI(respcode, userId, userName, userImageUrl,
						momentList);
			} else if (respcode == 2) {
				ToastUtil.showShort(getContext(), message);

				// On code 2 the UI gets only the code, which sets this case apart from the
				// five-argument call made on success.
				sendDataToUI(respcode);
			}
		}

		@Override
		public void onError(int errorNo, String strMsg) {
		}
	};

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
}
