/*
 * Changes a delivery address. It sends everything CreateAddressRequest puts into params, plus this
 * address's "id". It registers its own reply handling: status 1 shows a success toast and notifies
 * the UI with null, and status 2 shows the server's message.
 */
package com.jalnovel.gxt.request;

import android.content.Context;

import com.jalnovel.gxt.listener.OnRequestListener;

import x.y.afinal.widget.ToastUtil;

/**
 * 修改收货地址：与创建地址相同的参数，另加地址id
 */
public class UpdateAddressRequest extends CreateAddressRequest {
	private final static String KEY_ID = "id";

	public UpdateAddressRequest(Context context) {
		super(context);
		setUrl("http://www.school-mall.example:8080/m/addressi/updateAddress.do");
		// Runs after the parent constructor, so this class's listener is the one registered last.
		setOnRequestListener(onRequestListener);
	}

	@Override
	public void initEntity() {
		super.initEntity();
		// Calling super.initEntity first keeps every create-address parameter; only "id" is added.
		this.params.put(KEY_ID, getId());
	}

	private String id = "";
	private OnRequestListener onRequestListener = new OnRequestListener() {

		@Override
		public void onSuccess(String data, String msg, int status) {
			if (status == 1) {
				ToastUtil.showShort(getContext(), "地址修改成功...");
				// The UI receives null, so it learns only that the update succeeded.
				sendDataToUI(null);
			} else if (status == 2) {
				ToastUtil.showShort(getContext(), msg);
			}
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long count, long current) {

		}

		@Override
		public void onError(int errorNo, String strMsg) {

		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
