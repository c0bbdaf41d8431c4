/*
 * Shows the user's favourite products, each with a buy control and a collect toggle. Two parallel
 * lists are indexed by the same position: collectData holds the Favorite records and isCollect
 * holds the matching collected flags. Both must stay the same length. Clicks find their row
 * through the position stored in the view's tag. A collect click posts an add or a delete request,
 * and a buy click is handed to the registered listener.
 */
package com.jalnovel.gxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovel.gxt.R;
import com.jalnovel.gxt.listener.OnReceiveDataListener;
import com.jalnovel.gxt.request.AddCollectionRequest;
import com.jalnovel.gxt.request.DelCollectionRequest;
import com.jalnovel.gxt.sharedpreference.UserSharedPreference;
import com.qh.model.Favorite;

import java.util.ArrayList;
import java.util.List;

import x.y.afinal.FinalBitmap;
import x.y.afinal.utils.DateUtil;

public class CollectAdapter extends BaseAdapter implements OnClickListener {
	private List<Favorite> collectData = new ArrayList<Favorite>();
	/**
	 * Holds the collected flag for the Favorite at the same index in collectData. getView reads it
	 * for each row, so it needs at least getCount entries.
	 */
	private List<Boolean> isCollect = new ArrayList<Boolean>();
	private LayoutInflater mInflater;
	private Activity mActivity;
	private FinalBitmap finalBitmap;
	private OnClickBuyNowClickListener onClickBuyNowClickListener;
	/**
	 * In these three arrays, index 0 is used for a collected product and index 1 for one that is
	 * not collected.
	 */
	private int[] collectImageState = { R.drawable.ic_collect_product,R.drawable.ic_collect_cancel_product};
	private int[] collectTextViewColor = {R.color.gray,R.color.purple};
	private int[] collectTextViewTip = {R.string.activity_mycollect_tv_cancel_collect,R.string.activity_mycollect_tv_add_collect};
	public CollectAdapter(Activity activity){
		this.mActivity = activity;
		this.mInflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(mActivity);
		finalBitmap.configLoadfailImage(R.drawable.ic_loading_default);
		finalBitmap.configLoadingImage(R.drawable.ic_loading_default);
	}
	
	public void setData(List<Favorite> collectData){
		this.collectData = collectData;
	}
	
	public List<Favorite> getData(){
		return collectData;
	}
	
	public void setDataCollectList(List<Boolean> list){
		isCollect = list;
	}
	
	public List<Boolean> getDataCollectList(){
		return isCollect;
	}
	
	@Override
	public int getCount() {
		return collectData.size();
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
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.template_collect_item, null);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_product);
			viewHolder.collectTime = (TextView)convertView.findViewById(R.id.tv_collect_time);
			viewHolder.name = (TextView)convertView.findViewById(R.id.tv_product_name);
			viewHolder.describe = (TextView)convertView.findViewById(R.id.tv_product_describe);
			viewHolder.cancelCollect = (ImageView)convertView.findViewById(R.id.iv_cancel_collect);
			viewHolder.buy = (ImageView)convertView.findViewById(R.id.iv_buy);
			viewHolder.tv_buy = (TextView)convertView.findViewById(R.id.tv_buy);
			viewHolder.tv_collect = (TextView)convertView.findViewById(R.id.tv_collect);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		finalBitmap.display(viewHolder.image, "http://www.school-files.example:8080/m/filei/readFileClient.do?url="+collectData.get(position).getProduct().getPicId());
		viewHolder.collectTime.setText(DateUtil.getStringByFormat(collectData.get(position).getProduct().getAddTime(), DateUtil.dateFormatYMDHM));
		viewHolder.name.setText(collectData.get(position).getProduct().getName());
		viewHolder.describe.setText(collectData.get(position).getProduct().getDescribes());
		// the color array holds resource ids, so they are resolved before use
		if(isCollect.get(position) == false){
			viewHolder.tv_collect.setText(collectTextViewTip[1]);
			viewHolder.tv_collect.setTextColor(mActivity.getResources().getColor(collectTextViewColor[1]));
			viewHolder.cancelCollect.setImageResource(collectImageState[1]);
		}else{
			viewHolder.tv_collect.setText(collectTextViewTip[0]);
			viewHolder.tv_collect.setTextColor(mActivity.getResources().getColor(collectTextViewColor[0]));
			viewHolder.cancelCollect.setImageResource(collectImageState[0]);
		}
		// The tag is rewritten on each bind because rows are recycled. onClick reads it back to
		// find the current position.
		viewHolder.tv_buy.setOnClickListener(this);
		viewHolder.tv_buy.setTag(position);
		viewHolder.tv_collect.setOnClickListener(this);
		viewHolder.tv_collect.setTag(position);
		return convertView;
	}
	private class ViewHolder{
		ImageView image,cancelCollect,buy;
		TextView collectTime,name,describe;
		TextView tv_buy,tv_collect;
	}
	
	public void setOnClickBuyNowClickListener(OnClickBuyNowClickListener l){
		onClickBuyNowClickListener = l;
	}
	
	@Override
	public void onClick(View v) {
		// Every view registered with this listener carries an Integer position tag.
		final int position = (Integer)v.getTag();
		switch(v.getId()){
		case R.id.tv_collect:
			collectProduct(position);
			break;
		case R.id.tv_buy:
			buy(position);
			break;
		}
	}
	
	/**
	 * The current flag decides the action: true deletes the favourite and false adds it.
	 */
	private void collectProduct(final int position){
		if(isCollect.get(position)){
			delCollectProductRequest(position);
		}else{
			addCollectProductRequest(position);
		}
	}
	
	private void buy(int position){
		// Buy clicks do nothing until a listener is registered.
		if(onClickBuyNowClickListener != null){
			onClickBuyNowClickListener.onClickBuy(String.valueOf(collectData.get(position).getProduct().getId()));
		}
	}
	
	public interface OnClickBuyNowClickListener{
		public void onClickBuy(String id);
	}
	
	/**
	 * The list is changed only inside the callback, after the server replies.
	 */
	private void addCollectProductRequest(final int position){
		AddCollectionRequest request = new AddCollectionRequest(mActivity);
		// Adding sends the product id, while deleting sends the favourite's own id, which
		// the add callback stores on success.
		request.setRecord(String.valueOf(collectData.get(position).getProduct().getId()));
		request.setMobileNumber(UserSharedPreference.getInstance(mActivity).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在收藏产品...");
		request.setType("2");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object ...t){
				// The reply's first value is expected to be the new favourite id as a numeric
				// string. Integer.valueOf throws on anything else.
				String id = (String)t[0];
				collectData.get(position).setId(Integer.valueOf(id));
				// Flips the flag so the next click on this row takes the delete path, using the id
				// stored just above.
				isCollect.set(position, true);
				notifyDataSetChanged();
			}
		});
		request.post();
	}
	
	private void delCollectProductRequest(final int position){
		DelCollectionRequest request = new DelCollectionRequest(mActivity);
		// Sends the favourite's own id, not the product id.
		request.setRecord(String.valueOf(collectData.get(position).getId()));
		request.setMobileNumber(UserSharedPreference.getInstance(mActivity).getUser().getMobileNumber());
		request.setLoadingDialogTip("正在取消收藏...");
		request.initEntity();
		request.setOnReceiveDataListener(new OnReceiveDataListener() {
			@Override
			public void onReceive(Object ...t){
				// Uses the position captured when the request was made, so both lists are assumed
				// unchanged until the reply arrives. Removing from both keeps them aligned, and
				// later rows shift up by one.
				collectData.remove(position);
				isCollect.remove(position);
				notifyDataSetChanged();
			}
		});
		request.post();
	}
}
