/*
 * Shows a list of recommendation images in which tapping an image opens that item's link. Each map
 * gives a bitmap under recommendImage and a link string under recommendUrl. As in the other
 * adapters, a row is inflated only when no recycled view is offered, and its single ImageView is
 * kept in a holder set as the row's tag. On each bind the image gets a fresh click listener that
 * builds an ACTION_VIEW intent for the URL and starts it from the constructor's context.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlavex.support.utils.ResUtil;

import java.util.List;
import java.util.Map;

public class RecommendAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> recommends;
	/**
	 * Created once in the constructor and reused for every inflated row.
	 */
	private LayoutInflater inflater;
	
	private RecommendViewHolder holder = new RecommendViewHolder();
	private static class RecommendViewHolder {
		private int imageId;
		private ImageView imageView;
	}
	
	public RecommendAdapter(Context context, List<Map<String, Object>> recommends)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.recommends = recommends;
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
		return (null == recommends ? 0 : recommends.size());
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the whole map for that position, holding both the image and the link.
		return recommends.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(ResUtil.getLayoutId(this.context, "egls_agp_usercenter_recommendlistitem"),null);
			// each inflated row needs its own holder
			this.holder = new RecommendViewHolder();
			this.holder.imageId = ResUtil.getId(this.context, "iv_usercenter_recommend_image");
			this.holder.imageView = (ImageView)convertView.findViewById(this.holder.imageId);
			
			convertView.setTag(this.holder);
		}
		else
		{
			this.holder = (RecommendViewHolder)convertView.getTag();
		}
		
		// Rows are only requested when getCount is above zero, so this check matters only if the
		// list becomes null after rows exist.
		if(null != this.recommends)
		{
			Map<String, Object> map = this.recommends.get(position);
			
			// Declared final so the anonymous click listener below can capture it.
			final String url = (String)map.get("recommendUrl");
			
			Bitmap image = (Bitmap)map.get("recommendImage");
			if(null != image)
			{
				this.holder.imageView.setImageBitmap(image);
			}
			
			// A new listener is set on every bind, so a recycled row opens the link of the
			// position it now shows, not its earlier one.
			this.holder.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					// Started from the Context given to the constructor. The system then picks an
					// app that can view the parsed URI, such as a browser for an http link.
					RecommendAdapter.this.context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

}
