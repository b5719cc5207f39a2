/*
 * Turns a list of recharge record maps into list rows showing an order number, a cost and a date,
 * read from the keys purchaseOrder, purchaseCost and purchaseDate. Rows are inflated only when the
 * list offers no recycled view, and a holder set as the row's tag keeps the three resolved
 * TextViews for reuse. The switch on channelType has only a default branch, so every channel value
 * binds the same three fields.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.support.utils.ResUtil;

import java.util.List;
import java.util.Map;

public class RechargeRecordAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> records;
	
	private RechargeViewHolder holder = new RechargeViewHolder();
	private static class RechargeViewHolder{
		private int orderId;
		private TextView orderView;
		private int costId;
		private TextView costView;
		private int dateId;
		private TextView dateView;
	}
	
	public RechargeRecordAdapter(Context context, List<Map<String, Object>> records)
	{
		this.context = context;
		this.records = records;
	}
	
	@Override
	public int getCount()
	{
		// A null list reports zero rows, which also keeps getView from being asked for any row.
		return (null == records ? 0 : records.size());
	}

	@Override
	public Object getItem(int position)
	{
		return records.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(null == convertView)
		{
			// A new inflater is obtained for each row created, unlike the other adapters, which
			// keep one from the constructor.
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(ResUtil.getLayoutId(this.context, "egls_agp_usercenter_rechargerecordlistitem"),null);
			// each inflated row needs its own holder
			this.holder = new RechargeViewHolder();
			this.holder.orderId = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_order");
			this.holder.orderView = (TextView)convertView.findViewById(this.holder.orderId);
			this.holder.costId = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_cost");
			this.holder.costView = (TextView)convertView.findViewById(this.holder.costId);
			this.holder.dateId = ResUtil.getId(this.context, "tv_usercenter_rechargerecord_date");
			this.holder.dateView = (TextView)convertView.findViewById(this.holder.dateId);
			
			// Stored so that the else branch can recover this row's holder when the view is
			// recycled.
			convertView.setTag(this.holder);
		}
		else
		{
			this.holder = (RechargeViewHolder)convertView.getTag();
		}
		
		// No null check is needed here, because getCount reports zero rows for a null list.
		Map<String, Object> record = this.records.get(position);
		// The switch unboxes this Integer, so each record must hold an Integer under channelType.
		Integer channelType = (Integer)record.get("channelType");
		switch (channelType)
		{
			default:
				{
					String order = (String)record.get("purchaseOrder");
					if(null != order)
					{
						this.holder.orderView.setText(order);
					}
					
					String cost = (String)record.get("purchaseCost");
					if(null != cost)
					{  
						this.holder.costView.setText(cost);
					}
					
					String date = (String)record.get("purchaseDate");
					if(null != date)
					{
						this.holder.dateView.setText(date);
					}
				}
				break;
		}
		
		return convertView;
	}

}
