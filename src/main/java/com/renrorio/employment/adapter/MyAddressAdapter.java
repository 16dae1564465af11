/*
 * Shows the user's addresses in a view mode or an edit mode, chosen once by the state passed to
 * the constructor; there is no setter, so a mode switch needs a new adapter. The edit and done
 * buttons and each successful deletion broadcast "Employment.address_del" with a type code: "2"
 * for edit, "3" for done, and "1" with the row position for a deletion. Delete and set-default
 * requests run on the shared thread pool through post, and their results come back through handler
 * on the main looper. Set-default changes the list in place and redraws, with no broadcast.
 */
package com.renrorio.employment.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.employment.R;
import com.renrorio.employment.beans.Address;
import com.renrorio.employment.utils.HttpUtil;
import com.renrorio.employment.utils.ThreadPoolManager;
import com.renrorio.employment.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address rows. State "" shows "编辑"; state "1" shows "设为默认", "删除" and "完成". Mode changes
 * and deletions go to MyAddressActivity as "Employment.address_del" broadcasts.
 */
public class MyAddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared by reference with the caller; a successful set-default rewrites the def field of its
	 * elements.
	 */
	private List<Address> list;
	/**
	 * state "1" means edit mode, and any other value, including null, means view mode. uid is sent
	 * with every request.
	 */
	private String uid, state;
	/**
	 * Bound to the main looper, so results from post run on the UI thread wherever the adapter was
	 * created.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyAddressAdapter(Context context, List<Address> list, ListView listView, String uid, String state) {
		this.context = context;
		this.list = list;
		this.uid = uid;
		this.state = state;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_address, parent, false);
			holder = new ViewHolder();
			holder.contact = (TextView) convertView.findViewById(R.id.item_address_contact);
			holder.tel = (TextView) convertView.findViewById(R.id.item_address_tel);
			holder.def = (TextView) convertView.findViewById(R.id.item_address_def);
			holder.address = (TextView) convertView.findViewById(R.id.item_address_address);
			holder.edit = (TextView) convertView.findViewById(R.id.item_address_edit);
			holder.setDef = (TextView) convertView.findViewById(R.id.item_address_setdef);
			holder.delete = (TextView) convertView.findViewById(R.id.item_address_delete);
			holder.done = (TextView) convertView.findViewById(R.id.item_address_done);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Address address = list.get(position);
		// A row counts as the default only when def is exactly "1".
		boolean isDef = "1".equals(address.getDef());
		boolean editing = "1".equals(state);
		holder.contact.setText(address.getContact());
		holder.tel.setText(address.getTel());
		holder.def.setVisibility(isDef ? View.VISIBLE : View.GONE);
		holder.address.setText(address.getArea() + " " + address.getAddress());
		// In view mode only the edit button shows. In edit mode, delete and done show, and
		// set-default shows only on rows that are not already the default.
		holder.edit.setVisibility(editing ? View.GONE : View.VISIBLE);
		holder.setDef.setVisibility(editing && !isDef ? View.VISIBLE : View.GONE);
		holder.delete.setVisibility(editing ? View.VISIBLE : View.GONE);
		holder.done.setVisibility(editing ? View.VISIBLE : View.GONE);
		// The listeners are set again on every bind so that a recycled row acts on its current
		// position and address.
		holder.edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send("2", null);
			}
		});
		holder.done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send("3", null);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position captured at bind time is broadcast as a string once the server
				// accepts the deletion; the list itself is not changed here.
				post(R.string.deleteAddress_url, address.getId(), new Runnable() {
					public void run() {
						send("1", String.valueOf(position));
					}
				}, "删除失败");
			}
		});
		holder.setDef.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				post(R.string.setDefaultAddress_url, address.getId(), new Runnable() {
					public void run() {
						// Every address is set to "0" except the tapped one, matched by identity,
						// which is set to "1". For example, rows with def "1","0","0" become
						// "0","1","0" when the second row is tapped.
						for (Address a : list)
							a.setDef(a == address ? "1" : "0");
						notifyDataSetChanged();
					}
				}, "设置失败");
			}
		});
		return convertView;
	}

	/**
	 * The id extra is added only when it is non-null, so edit and done broadcasts carry just the
	 * type.
	 */
	private void send(String type, String id) {
		Intent it = new Intent("Employment.address_del");
		it.putExtra("type", type);
		if (id != null)
			it.putExtra("id", id);
		context.sendBroadcast(it);
	}

	/** Posts uid and the address id to url; runs onDone on the UI thread on "1", else toasts fail. */
	private void post(final int url, final String id, final Runnable onDone, final String fail) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", context.getString(R.string.platform_id));
				pram.put("business_id", context.getString(R.string.business_id));
				pram.put("uid", uid);
				pram.put("id", id);
				String res = new HttpUtil().doPost(context.getString(R.string.ip) + context.getString(url), pram);
				boolean ok = false;
				try {
					ok = res != null && "1".equals(Utils.analyCheck(res));
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(ok ? onDone : new Runnable() {
					public void run() {
						Toast.makeText(context, fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	static class ViewHolder {
		TextView contact, tel, def, address, edit, setDef, delete, done;
	}
}
