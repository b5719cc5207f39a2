/*
 * Turns a list of mission maps into list rows, each showing a name, an info text, an image and an
 * optional start button. Each map supplies its values under the keys missionName, missionInfo,
 * missionImage, missionButton and missionClick. getView inflates a row layout only when no
 * recycled view is offered, looks up the child widgets once by resource name through ResUtil, and
 * tags the row with a holder so later binds reuse those lookups. The two notify overrides only
 * pass through to BaseAdapter.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.support.utils.ResUtil;

import java.util.List;
import java.util.Map;

public class MissionListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The caller's list is kept by reference, so a caller that edits it must then call
	 * notifyDataSetChanged for the list to redraw.
	 */
	private List<Map<String, Object>> missions;
	private LayoutInflater inflater;
	
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so between calls it
	 * points at the last row bound.
	 */
	private MissionViewHolder holder = new MissionViewHolder();
	/**
	 * Caches the resolved id and widget for each of the four child views, so findViewById runs
	 * only when a row is first inflated.
	 */
	private static class MissionViewHolder {
		private int missionNameId;
		private TextView missionNameView;
        private int missionInfoId;
        private TextView missionInfoView;
        private int missionImageId;
        private ImageView missionImageView;
        private int missionStartId;
        private Button missionStartButton;
	}
	
	public MissionListAdapter(Context context, List<Map<String, Object>> missions)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.missions = missions;
	}
	
	@Override  
    public void notifyDataSetChanged() {  
        super.notifyDataSetChanged();  
    }  
  
    @Override  
    public void notifyDataSetInvalidated() {  
        super.notifyDataSetInvalidated();  
    }
    
	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the list shows as empty instead of failing.
		return (null == missions ? 0 : missions.size());
	}

	@Override
	public Object getItem(int position)
	{
		return missions.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids change whenever items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(ResUtil.getLayoutId(this.context, "egls_agp_usercenter_missionlistitem"),null);
			// each inflated row needs its own holder
			this.holder = new MissionViewHolder();
			this.holder.missionNameId = ResUtil.getId(this.context, "tv_usercenter_index_missionname");
			this.holder.missionNameView = (TextView)convertView.findViewById(this.holder.missionNameId);
			this.holder.missionInfoId = ResUtil.getId(this.context, "tv_usercenter_index_missioninfo");
			this.holder.missionInfoView = (TextView)convertView.findViewById(this.holder.missionInfoId);
			this.holder.missionImageId = ResUtil.getId(this.context, "iv_usercenter_index_missionimage");
			this.holder.missionImageView = (ImageView)convertView.findViewById(this.holder.missionImageId);
			this.holder.missionStartId = ResUtil.getId(this.context, "btn_usercenter_index_missionstart");
			this.holder.missionStartButton = (Button)convertView.findViewById(this.holder.missionStartId);
			
			// The tag is how a recycled row returns its holder in the else branch below.
			convertView.setTag(this.holder);
		}
		else
		{
			this.holder = (MissionViewHolder)convertView.getTag();
		}
		
		if(null != this.missions)
		{
			Map<String, Object> map = this.missions.get(position);
			
			String missionName = (String)map.get("missionName");
			if(null != missionName)
			{
				this.holder.missionNameView.setText(missionName);
			}
			
			String missionInfo = (String)map.get("missionInfo");
			if(null != missionInfo)
			{
				this.holder.missionInfoView.setText(missionInfo);
			}
			
			Bitmap missionImage = (Bitmap)map.get("missionImage");
			if(null != missionImage)
			{
				// FIT_XY stretches the bitmap to fill the view on both axes, ignoring its aspect
				// ratio.
				this.holder.missionImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				this.holder.missionImageView.setImageBitmap(missionImage);
			}
			
			// The value is unboxed directly, so every map must hold a Boolean under missionButton.
			boolean missionButton = (Boolean)map.get("missionButton");
			if(missionButton)
			{
				this.holder.missionStartButton.setVisibility(View.VISIBLE);
				// The listener comes from the row's own map, so each row's button runs whatever
				// action the caller put in.
				this.holder.missionStartButton.setOnClickListener((View.OnClickListener)map.get("missionClick"));
			}
			else
			{
				// INVISIBLE rather than GONE keeps the button's space, so rows with and without a
				// button line up the same.
				this.holder.missionStartButton.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

}
