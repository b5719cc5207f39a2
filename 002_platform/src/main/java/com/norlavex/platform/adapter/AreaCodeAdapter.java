/*
 * Feeds a selector with one row per entry of the shared static array Settings.areaCodeInfos, each
 * row showing the entry's name and its getCodeForUI text. Rows are inflated once and then recycled
 * through a holder kept in the view's tag. The array is read on every call rather than copied, so
 * changes to it appear on the next refresh.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.support.base.Settings;

/**
 * 地区码适配器
 * 
 */
public class AreaCodeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the holder for whichever row getView handled last; each call reassigns it, so it
	 * carries no state between rows.
	 */
	private AreaCodeHolder holder;

	public AreaCodeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array reads as an empty list, so no row is requested.
		return Settings.areaCodeInfos == null ? 0 : Settings.areaCodeInfos.length;
	}

	@Override
	public Object getItem(int position) {
		return Settings.areaCodeInfos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			holder = new AreaCodeHolder();

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.egls_agp_popselector_item, null);

			holder.nameText = (TextView) convertView.findViewById(R.id.tv_popselectoritem_name);
			holder.codeText = (TextView) convertView.findViewById(R.id.tv_popselectoritem_code);

			convertView.setTag(holder);
		} else {
			holder = (AreaCodeHolder) convertView.getTag();
		}

		holder.nameText.setText(Settings.areaCodeInfos[position].getName());
		holder.codeText.setText(Settings.areaCodeInfos[position].getCodeForUI());

		return convertView;
	}

	private class AreaCodeHolder {
		private TextView nameText;
		private TextView codeText;
	}
}
