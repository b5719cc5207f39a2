/*
 * Shows recharge records, each a map from string keys to values, as rows with an order number,
 * cost and date. Rows are recycled through a holder kept in the view's tag, and the list is held
 * by reference rather than copied.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.R;

import java.util.List;
import java.util.Map;

/**
 * 充值记录适配器
 * 
 */
public class TradeListAdapter extends BaseAdapter {

	private List<Map<String, Object>> trades;
	private Context context;
	/**
	 * This initial holder is replaced on every getView call; the field only keeps the last row's
	 * holder.
	 */
	private TradeHolder holder = new TradeHolder();

	public TradeListAdapter(Context context, List<Map<String, Object>> trades) {
		this.context = context;
		this.trades = trades;
	}

	@Override
	public int getCount() {
		return null == trades ? 0 : trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.egls_agp_usercenter_trade_list_item, null);

			holder = new TradeHolder();
			holder.orderText = (TextView) convertView.findViewById(R.id.tv_usercenter_rechargerecord_order);
			holder.costText = (TextView) convertView.findViewById(R.id.tv_usercenter_rechargerecord_cost);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_usercenter_rechargerecord_date);

			convertView.setTag(holder);
		} else {
			holder = (TradeHolder) convertView.getTag();
		}

		Map<String, Object> order = trades.get(position);

		// Every map must carry an Integer under channelType, since the cast unboxes it for the
		// switch; all values take the default branch.
		switch ((Integer) order.get("channelType")) {
		default:
			String orderNmb = (String) order.get("purchaseOrder");
			// A null value skips setText, leaving a recycled row showing the text it had before.
			if (null != orderNmb) {
				holder.orderText.setText(orderNmb);
			}

			String orderCost = (String) order.get("purchaseCost");
			if (null != orderCost) {
				holder.costText.setText(orderCost);
			}

			String orderDate = (String) order.get("purchaseDate");
			if (null != orderDate) {
				holder.dateText.setText(orderDate);
			}
			break;
		}

		return convertView;
	}

	private static class TradeHolder {
		private TextView orderText;
		private TextView costText;
		private TextView dateText;
	}

}
