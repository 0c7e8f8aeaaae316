/*
 * Shows a student's outstanding charge items, lets the user choose which to pay and hands the
 * chosen rows to BankActivity. onCreate takes stuid and schoolName from the intent and loads the
 * items on a worker thread with money "0". Each parsed item becomes a map under ItemXh, ItemXq,
 * ItemXm and ItemXf and reaches the UI through handler message 0, which replaces listItem, selects
 * every row and recomputes the total. Ticking rows changes isSelected and rewrites the amount
 * field through setTotal. The pay button proceeds only when the typed amount equals that total;
 * otherwise it reloads the items with the typed amount, as the auto button does.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiJiaoActivity extends Activity
{
	private ListView listView;
	private myAdapter adapter;
	/**
	 * Rows shown by myAdapter; only the handler replaces their contents, on the main thread.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	String stuid;
	// 学校名称
	String schoolName;
	/**
	 * Selection state per row index, from 0 to listItem.size()-1. The handler creates it afresh on
	 * each load with every row set to true.
	 */
	HashMap<Integer, Boolean> isSelected;  
	/**
	 * Sum of ItemXf over the selected rows, kept by setTotal and compared with the typed amount on
	 * pay.
	 */
	double total = 0;
	private EditText txtMoney;
	// 支付类型
	private String[] payTypeArray = new String[] { "HXUPPay",
			"HXBankEasyPay", "HXAccountBalancePay" };
	private OnClickListener btnAutoClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			autoMoney();
		}
	};
	private OnClickListener btnPayClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			String strMoney = txtMoney.getText().toString();
			//验证当前输入的金额是否相同,不相同重新安排
			if(!strMoney.isEmpty()){
				// Non-numeric text such as a lone "." does nothing, like an empty field.
				double input;
				try {
					input = Double.valueOf(strMoney);
				} catch (NumberFormatException e) {
					return;
				}
				// Exact double comparison against the amount setTotal wrote. Rows of 100.5 and 200
				// give a total of 300.5 and the field "300.5", which parses back equal. Typing 250
				// instead does not match and triggers a reload with 250.
				if(input == total){
					final ArrayList<HashMap<String, Object>> selItem = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < listItem.size(); i++) {
						// Only selected rows travel in the pay extra, in list order.
						if (isSelected.get(i)) { 
							selItem.add(listItem.get(i));
						} 
					} 
					if(selItem.size()>0){
			            Intent intent = new Intent();  
			            intent.putExtra("stuid", stuid);
			            intent.putExtra("schoolName", schoolName);
			            intent.putExtra("pay", selItem);  
			            intent.putExtra("productName", "学费");
			            intent.setClass(DaiJiaoActivity.this, BankActivity.class);
			            startActivity(intent);  	
					}else{
						Toast.makeText(DaiJiaoActivity.this, "未选择任何缴费项目", Toast.LENGTH_LONG).show();  
					}	
				}else{
					autoMoney();
				}				
			}
		}
	};

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Sent after every successful load with the new rows in obj, which replace the
				// adapter's rows here. Selection resets to all items, the total is recomputed and
				// the adapter is rebound so the list redraws. Runs on the thread that created the
				// handler, where views may be touched.
				case 0:
					listItem.clear();
					listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					isSelected = new HashMap<Integer, Boolean>();
					for (int i = 0; i < listItem.size(); i++)   
			        {  
						isSelected.put(i, true);  
			        }  					
					setTotal();
					listView.setAdapter(adapter);
					break;
				// Message 1 carries an exception's text from a worker thread and is only shown as
				// a toast.
				case 1:
					Toast.makeText(DaiJiaoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_daijiao);
		
		ImageView imageView = this.findViewById(R.id.img_back);
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		listView = findViewById(R.id.listDaijiaoxiangmu);
		
        // The extras must hold stuid and schoolName; they are read before the load thread starts
        // because that thread sends stuid.
        Bundle bundle = this.getIntent().getExtras();  
        stuid = bundle.getString("stuid");
        schoolName = bundle.getString("schoolName");
		new Thread()
		{
			@Override
			public void run()
			{
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("studentid", stuid);
				paras.put("money", "0");
				try
				{
					String result = HttpUtil.submitPostData("getchargeitems",
							paras);
					ResultJson rj = ResultJson.checkResult(result);
					String datalist = rj.getMsg();
					// An empty message leaves the list unchanged and sends nothing to the handler,
					// so the user sees nothing.
					if (datalist.length() > 0)
					{
						JSONArray jsonArray = new JSONArray(datalist);
						JSONObject jsonObject;
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							jsonObject = (JSONObject) jsonArray.opt(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemXh", jsonObject.getString("xh"));
							map.put("ItemXq", jsonObject.getString("xq"));
							map.put("ItemXm", jsonObject.getString("xm"));
							map.put("ItemXf", jsonObject.getString("xf"));
							rows.add(map);
						}

						// The parsed rows are handed to the main thread rather than written into
						// listItem here, since the adapter reads listItem there.
						Message message = new Message();
						message.what = 0;
						message.obj = rows;
						handler.sendMessage(message);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		}.start();

		// The adapter is attached to the list only in the handler, once the first load arrives.
		adapter = new myAdapter();
		txtMoney = findViewById(R.id.txtMoney);
		txtMoney.clearFocus();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row's holder supplies its checkbox. The checkbox is set to the opposite of
				// the stored state, and that result is stored back and summed.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				//在每次获取点击的item时将对于的checkbox状态改变，同时修改map的值。
				viewHolder.cbSel.setChecked(!isSelected.get(position));
				boolean check = viewHolder.cbSel.isChecked();
				isSelected.put(position,check);
				setTotal();
			}
		

		});

		Button btnauto = findViewById(R.id.btnAuto);
		btnauto.setOnClickListener(btnAutoClick);

		Button btnpay = findViewById(R.id.btnPay);
		btnpay.setOnClickListener(btnPayClick);
	}
	
	// 界面显示总额
		private void setTotal()
		{
			// Recomputes total from scratch over all rows and writes it into the amount field,
			// replacing whatever the user typed. For example, items of 100 and 50.5 with only the
			// first selected give 100.0, shown as "100.0".
			int count = listItem.size();
			total = 0;
			for (int i = 0; i < count; i++)
			{
				if (isSelected.get(i) ) 
				{
					double xf = Double.valueOf(listItem.get(i).get("ItemXf").toString());
					total += xf;
				}
			}
			txtMoney.setText(String.valueOf(total));
		}
	
	// 自动分配
	private void autoMoney()
	{
		// Same request and parsing as the first load, but it sends whatever is in the amount field
		// as money. Any reply with rows replaces every row and resets the selection to all rows.
		new Thread()
		{
			@Override
			public void run()
			{
				HashMap<String, String> paras = new HashMap<String, String>();
				paras.put("studentid", stuid);
				paras.put("money", txtMoney.getText().toString());
				try
				{
					String result = HttpUtil.submitPostData("getchargeitems",
							paras);
					ResultJson rj = ResultJson.checkResult(result);
					String datalist = rj.getMsg();
					if (datalist.length() > 0)
					{
						JSONArray jsonArray = new JSONArray(datalist);
						JSONObject jsonObject;
						// The old rows are replaced, in the handler, only once the whole reply has
						// parsed.
						ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							jsonObject = (JSONObject) jsonArray.opt(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("ItemXh", jsonObject.getString("xh"));
							map.put("ItemXq", jsonObject.getString("xq"));
							map.put("ItemXm", jsonObject.getString("xm"));
							map.put("ItemXf", jsonObject.getString("xf"));
							rows.add(map);
						}

						Message message = new Message();
						message.what = 0;
						message.obj = rows;
						handler.sendMessage(message);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				}
			}
		}.start();
	}

	/**
	 * Joins the selected rows into one order string, with fields separated by commas and rows by
	 * "|". Two rows give "id=1,Term=…,ItemName=…,Price=…|id=2,…", and the trailing "|" is cut off
	 * before logging.
	 */
	private void pay()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String ds = "";
				for (int i = 0; i < listItem.size(); i++)
				{
					if (isSelected.get(i))
					{
						// 组合数据字符
						ds += "id=" + listItem.get(i).get("ItemXh").toString();
						ds += ",Term=" + listItem.get(i).get("ItemXq").toString();
						ds += ",ItemName=" + listItem.get(i).get("ItemXm").toString();
						ds += ",Price=" + listItem.get(i).get("ItemXf").toString();
						ds += "|";
					}
				}
				// With no selected rows ds stays empty, so substring is never called on an empty
				// string.
				if (!TextUtils.isEmpty(ds))
				{
					ds = ds.substring(0, ds.length() - 1);
					Log.i("order:", ds);
					HashMap<String, String> paras = new HashMap<String, String>();
					paras.put("data", "");
					paras.put("StudentID", stuid);
					paras.put("BusinessType", "1");
					paras.put("Bank_Name", "lzccb");
				}
			}
		}.start();
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip the lookups; the row click handler
	 * also reads it.
	 */
	public class ViewHolder {
		private CheckBox cbSel;
		private TextView xuhao;
		private TextView xueQi;
		private TextView xiangMu;
		private TextView jinEr;
	}

    public class myAdapter extends BaseAdapter   
    {  
        @Override  
        public int getCount() {  
               return listItem.size();  
        }  
  
        @Override  
        public Object getItem(int position) {  
               return listItem.get(position);  
        }  
  
        @Override  
        public long getItemId(int position) {  
               return position;  
        }  
  
        @Override  
        public View getView(final int position, View convertView, ViewGroup parent) {   
        	ViewHolder viewHolder = null; 
            View view = null;
            
            if (convertView == null) {
            	viewHolder = new ViewHolder();  
            	view = getLayoutInflater().inflate(R.layout.style_list_jiaofei, null);
				viewHolder.cbSel = view.findViewById(R.id.cbSel);
				viewHolder.xuhao = view.findViewById(R.id.ItemXh);
				viewHolder.xueQi = view.findViewById(R.id.ItemXq);

				viewHolder.xiangMu = view.findViewById(R.id.ItemXm);
				viewHolder.jinEr = view.findViewById(R.id.ItemXf);
				view.setTag(viewHolder);
			}
            else
			{
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
        	
            //给view绑定显示的数据
        	viewHolder.xuhao.setText(listItem.get(position).get("ItemXh").toString());
        	viewHolder.xueQi.setText(listItem.get(position).get("ItemXq").toString());
        	viewHolder.xiangMu.setText(listItem.get(position).get("ItemXm").toString());
        	viewHolder.jinEr.setText(listItem.get(position).get("ItemXf").toString());
        	
		// A new listener is set on every bind so it captures the position the row shows now. It
		// flips the stored state, while the checkbox toggles its own mark.
		viewHolder.cbSel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelected.put(position,!isSelected.get(position));
				setTotal();
			}
			
		});
        	
        	// setChecked does not fire the click listener, so restoring the stored state while
        	// binding leaves isSelected and total untouched.
        	viewHolder.cbSel.setChecked(isSelected.get(position));
        	
            return view; 
        } 
	}
}
