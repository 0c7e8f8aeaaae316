/*
 * Lists the payment choices, namely the title passed in the extras and "银联支付", and returns the
 * tapped one to the caller. A tap finishes with result code 20, putting the item text in "content"
 * and its position as a string in "tag", which OrderOptionPayActivity reads to set its choice.
 */
package com.mirolio.pay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirolio.pay.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式选择
 * 
 */
public class OptionPayActivity extends Activity {

	private Bundle bundle;
	private String title;

	private ListView list;
	/**
	 * Backing data for the adapter; filled by init with exactly two entries.
	 */
	private List<String> result = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this.getApplicationContext(), "layout", "pay_activity_option_pay"));
		Utils.addActivity(this);
		bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		title = bundle.getString("title");
		// Must run before the adapter is set, since getCount and getView read result.
		init();
		LinearLayout goback = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_goback_lay"));
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionPayActivity.this.finish();
			}
		});
		TextView titletv = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_self_title_name_tx"));
		// Passes a resource id, so the title shows that string resource.
		titletv.setText(MResource.getIdByName(this.getApplicationContext(), "string", "pay_option_title_name"));
		list = this.findViewById(MResource.getIdByName(this.getApplicationContext(), "id", "pay_opton_listv"));
		list.setAdapter(new OptionPayAdapter(this.getApplicationContext()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("content", result.get(position));
				// Position 0 means the caller-supplied title entry and 1 means "银联支付"; it is sent
				// as a String.
				intent.putExtra("tag", position + "");
				// Result code 20 is what the caller's onActivityResult switches on.
				setResult(20, intent);
				finish();
			}
		});

	}

	private void init() {
		result.add(title);
		result.add("银联支付");
	}

	public class OptionPayAdapter extends BaseAdapter {
		final class ViewHolder {
			TextView text;
		}

		private final LayoutInflater mLayoutInflater;

		public OptionPayAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return result.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the text; getView reads the text from result directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Inflates a row only when no recycled view exists and caches its TextView in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mLayoutInflater.inflate(MResource.getIdByName(OptionPayActivity.this.getApplicationContext(), "layout", "pay_option_item"), null);
				vh.text = convertView.findViewById(MResource.getIdByName(OptionPayActivity.this.getApplicationContext(), "id", "pay_option_item_tv"));
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.text.setText(result.get(position));
			return convertView;
		}

	}
}
