/*
 * Lists saved accounts with one text view per row, taking each AccountInfo's
 * getDisplayAccount(false, true) value and passing it through AppUtil.deCode before display. Rows
 * are recycled through a holder kept in the view's tag. The list given to the constructor is kept
 * by reference, so changes to it appear once the adapter is notified.
 */
package com.norlavex.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.userinfo.AccountInfo;
import com.norlavex.support.utils.AppUtil;

import java.util.ArrayList;

/**
 * 账号列表适配器
 * 
 */
public class PlayerListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<AccountInfo> players;
	private AccountHolder holder;

	public PlayerListAdapter(Context context, ArrayList<AccountInfo> data) {
		this.context = context;
		this.players = data;
	}

	@Override
	public int getCount() {
		return null == players ? 0 : players.size();
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			holder = new AccountHolder();

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.egls_agp_signin_player_list_item, null);

			holder.accountText = (TextView) convertView.findViewById(R.id.tv_egls_account);

			convertView.setTag(holder);
		} else {
			holder = (AccountHolder) convertView.getTag();
		}

		// The decoded string is also set as the text view's tag, so code handling a row can read
		// the shown account from the view itself.
		String account = AppUtil.deCode(players.get(position).getDisplayAccount(false, true));

		holder.accountText.setText(account);
		holder.accountText.setTag(account);

		return convertView;
	}

	private static class AccountHolder {
		private TextView accountText;
	}
}
