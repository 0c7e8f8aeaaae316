/*
 * Shows a student's transaction records as a list that loads in pages and grows as the user
 * scrolls. loadData asks "getorderlist" for pageSize rows beginning at the current row count,
 * builds them on a worker thread and hands them to the handler, which appends them on the UI
 * thread. onScroll tracks the last visible row, and onScrollStateChanged calls loadData when
 * scrolling stops at the bottom. Each row's close button posts "closebill" after a confirmation;
 * on success the handler marks that row closed. Tapping a row's status opens BankActivity with the
 * order's details. listItem is the shared state: it is changed only in the handler, while worker
 * threads read it by position.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYiJiLuActivity extends Activity implements
		AbsListView.OnScrollListener {
	private ListView listView;
	/**
	 * Backs the adapter. It is changed only in the handler, on the UI thread, so its size and
	 * notifyDataSetChanged stay in step.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	/**
	 * The adapter reads listItem only when asked, so creating it before listItem exists is fine as
	 * long as nothing calls it first.
	 */
	private listViewAdapter adapter = new listViewAdapter();
	private String stuid;

	/**
	 * Sent to the server as "pagesize"; the number of rows asked for per page.
	 */
	int pageSize = 10;
	/**
	 * One past the index of the last visible row, as set by onScroll.
	 */
	private int lastItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiaoyijilu);

		ImageView imageView = findViewById(R.id.img_back);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				JiaoYiJiLuActivity.this.finish();

			}
		});

		Bundle bundle = getIntent().getExtras();
		stuid = bundle.getString("stuid");

		// Must run before loadData, since loadData reads adapter.getCount, which reads listItem.
		listItem = new ArrayList<HashMap<String, Object>>();
		// Requests the first page with start 0. The handler appends it and notifies the adapter
		// once the adapter is attached.
		loadData();

		listView = findViewById(R.id.listJiaoYiJilU);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	class ViewHolder {
		private TextView riqi;
		private TextView dingdanhao;
		private TextView yinhang;
		private TextView jiner;
		private TextView xuhao;
		private TextView zhuangtai;
		private TextView shuoming;
		private LinearLayout layoutClose;
		private Button btnClose;
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 4 and visibleItemCount 6 give 10; with 10 rows loaded this
		// equals getCount, so the next idle state loads more.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// Loads more only when scrolling has stopped with the last row in view. An empty page adds
		// nothing, so each later stop at the bottom asks the server again from the same start. A
		// page that no longer starts at the end of the list when it arrives is dropped by the handler.
		if (lastItem == adapter.getCount() && state == SCROLL_STATE_IDLE) {
			loadData();
		}
	}

	private void loadData() {

		// Read on the UI thread before the thread starts. It is sent as "start" and echoed in
		// arg1. Example: with 10 rows loaded, start is 10 and the request covers rows 10 to 19.
		final int start = adapter.getCount();

		new Thread() {

			@Override
			public void run() {
				if (lastItem == -1) {
					lastItem = 0;
				}
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("studentid", stuid);
				paras.put("start", String.valueOf(start));
				paras.put("pagesize", String.valueOf(pageSize));

				try {
					String webresult = HttpUtil.submitPostData("getorderlist",
							paras);

					// 解析json
					ResultJson rj = ResultJson.checkResult(webresult);
					String datalist = rj.getMsg();
					// The page is built here and appended by the handler on the UI thread.
					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
					
					// An empty message text yields an empty page. That page is still sent; the
					// handler then adds nothing but still notifies the adapter.
					if (datalist.length() > 0) {
						JSONArray jsonArray = new JSONArray(datalist);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.opt(i);

							HashMap<String, Object> map = new HashMap<String, Object>();
							// A missing key makes getString throw, which discards the whole page
							// and shows the error text in a toast.
							map.put("riqi", jsonObject.getString("riqi"));
							map.put("yinhang", jsonObject.getString("yinhang"));
							map.put("dingdanhao",
									jsonObject.getString("dingdanhao"));
							map.put("shuoming",
									jsonObject.getString("shuoming"));
							map.put("jiner", jsonObject.getString("jiner"));
							map.put("xuhao", jsonObject.getString("xuhao"));
							map.put("zhuangtai",
									jsonObject.getString("zhuangtai"));
							map.put("paymentcolumn",
									jsonObject.getString("paymentcolumn"));
							map.put("payment", jsonObject.getString("payment"));
							map.put("bank_name",
									jsonObject.getString("bank_name"));
							map.put("billClosed",
									jsonObject.getString("billClosed"));
							map.put("paymentUrl",
									jsonObject.getString("paymentUrl"));
							map.put("id", jsonObject.getString("id"));
							rows.add(map);
						}
					}

					Message msg = new Message();
					// what 0 appends the page in obj that starts at arg1. 9 is the close result and
					// carries the closed row's position in arg1. 1 shows the text in obj.
					msg.what = 0;
					msg.obj = rows;
					msg.arg1 = start;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					// obtainMessage(1, text) sends the toast text to the UI thread, since a Toast
					// cannot be shown from this worker thread.
					handler.obtainMessage(1, e.getMessage()).sendToTarget();
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.obtainMessage(1, e1.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message message) {
			// Example: two loads both capture start 10. The first arrives and the size becomes 20.
			// The second has arg1 10, which is not 20, so it is skipped.
			if (message.what == 0 && message.arg1 == listItem.size()) {
				listItem.addAll((ArrayList<HashMap<String, Object>>) message.obj);
			}
			if (message.what == 1) {
				Toast.makeText(JiaoYiJiLuActivity.this, (String) message.obj, Toast.LENGTH_LONG).show();
			}
			if (message.what == 9) {
				// The row index was read from the button tag when the button was tapped.
				int position = message.arg1;
				// These three values make getView hide the close layout (billClosed "True") and
				// show the status in black (paymentcolumn "False").
				listItem.get(position).put("paymentcolumn", "False");
				listItem.get(position).put("billClosed", "True");
				listItem.get(position).put("zhuangtai", "订单已关闭");
			}
			// Runs for every message, including toasts and skipped pages.
			adapter.notifyDataSetChanged();
		}
	};

	class listViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This size is also what loadData uses as the next start.
			return listItem.size();
		}

		@Override
		public Object getItem(int pos) {
			return listItem.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are just positions.
			return pos;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			View v = convertView;
			// Inflates a row only when no recycled view is offered; the holder stored as the tag
			// saves repeated findViewById calls on reuse.
			if (v == null) {
				viewHolder = new ViewHolder();
				v = getLayoutInflater().inflate(R.layout.style_list_jilu, null);
				viewHolder.riqi = v.findViewById(R.id.itemRiqi);
				viewHolder.dingdanhao = v
						.findViewById(R.id.itemDingdanhao);
				viewHolder.yinhang = v.findViewById(R.id.itemYinHang);
				viewHolder.jiner = v.findViewById(R.id.itemJiner);
				viewHolder.xuhao = v.findViewById(R.id.itemXuHao);
				viewHolder.zhuangtai = v
						.findViewById(R.id.itemZhuangTai);
				viewHolder.shuoming = v
						.findViewById(R.id.itemShuoMing);
				viewHolder.layoutClose = v
						.findViewById(R.id.layout_close);
				viewHolder.btnClose = v.findViewById(R.id.btnClose);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// 复用的行也要记录当前位置
			viewHolder.zhuangtai.setTag(position);
			viewHolder.btnClose.setTag(position);

			viewHolder.riqi.setText(listItem.get(position).get("riqi")
					.toString());
			viewHolder.dingdanhao.setText(listItem.get(position)
					.get("dingdanhao").toString());
			viewHolder.yinhang.setText(listItem.get(position).get("yinhang")
					.toString());
			viewHolder.jiner
					.setText(listItem.get(position).get("jiner").toString());
			viewHolder.xuhao
					.setText(listItem.get(position).get("xuhao").toString());
			viewHolder.zhuangtai.setText(listItem.get(position).get("zhuangtai")
					.toString());
			viewHolder.shuoming.setText(listItem.get(position).get("shuoming")
					.toString());

			// Boolean.valueOf(String) is true only for "true" in any letter case, so "True" counts
			// as true and any other text as false.
			Boolean isPayment = Boolean.valueOf(listItem.get(position)
					.get("payment").toString());
			Boolean isCloseBill = Boolean.valueOf(listItem.get(position)
					.get("billClosed").toString());
			Boolean isPaymentCol = Boolean.valueOf(listItem.get(position)
					.get("paymentcolumn").toString());
			// The close area shows only for rows that are neither paid nor closed.
			if (!isPayment & !isCloseBill) {
				viewHolder.layoutClose.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layoutClose.setVisibility(View.GONE);
			}

			// A true paymentcolumn shows the status in the title color; otherwise the status is
			// black.
			if (isPaymentCol) {
				viewHolder.zhuangtai.setTextColor(getResources().getColor(
						R.color.color_title));
			} else {
				viewHolder.zhuangtai.setTextColor(Color.BLACK);
			}

			// 关闭操作
			viewHolder.btnClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The server call runs only after confirmation. The row is marked closed only
					// when the server accepts the close; otherwise its reply is shown.
					final int position = Integer.valueOf(v.getTag().toString());
					// The negative button has no listener, so it only dismisses the dialog.
					new AlertDialog.Builder(JiaoYiJiLuActivity.this)
							.setTitle("系统提示")
							.setMessage("是否关闭该订单?若银行提示支付成功稍等片刻即可,无需关闭订单.")
							.setPositiveButton(
									"确定",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												android.content.DialogInterface dialog,
												int which) {
											new Thread() {
												public void run() {
													// The position was taken at the tap, as the button's
													// view may show another row by now.
													String id = listItem
															.get(position)
															.get("id")
															.toString();
													String reason = "app端手工关闭";

													HashMap<String, String> paras = new HashMap<String, String>();
													paras.put("id", id);
													paras.put("ClosedReason",
															reason);

													try {
														// 提交关闭请求
														ResultJson rj = ResultJson.checkResult(HttpUtil.submitPostData(
																"closebill",
																paras));
														Message msg = new Message();
														// A result of 0 becomes what 9 and marks the row
														// closed; anything else becomes what 1 and shows the
														// message text. arg1 is set in both cases but only
														// read for 9.
														msg.what = rj.getResult() == 0 ? 9 : 1;
														msg.obj = rj.getMsg();
														msg.arg1 = position;
														handler.sendMessage(msg);
													} catch (IOException e) {
														e.printStackTrace();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												};
											}.start();
										}
									}).setNegativeButton("取消", null).show();
				}
			});

			// Opens BankActivity for this row's order, passing its number, bank, amount,
			// description, payment URL and the student id, with isResume set to true.
			viewHolder.zhuangtai.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position comes from the tag set at bind time, so a recycled status view
					// opens the row it currently shows.
					int position = Integer.valueOf(v.getTag().toString());
					String orderNo = listItem.get(position).get("dingdanhao")
							.toString();
					String bank = listItem.get(position).get("bank_name")
							.toString();
					String amount = listItem.get(position).get("jiner")
							.toString();
					String paymentUrl = listItem.get(position)
							.get("paymentUrl").toString();
					String productName = listItem.get(position).get("shuoming")
							.toString();

					Intent intent = new Intent();
					intent.putExtra("orderNo", orderNo);
					intent.putExtra("bankName", bank);
					intent.putExtra("amount", amount);
					intent.putExtra("productName", productName);
					intent.putExtra("paymentUrl", paymentUrl);
					intent.putExtra("stuid", stuid);
					intent.putExtra("isResume", true);
					intent.setClass(JiaoYiJiLuActivity.this, BankActivity.class);
					startActivity(intent);
				}
			});

			return v;
		}
	}
}
