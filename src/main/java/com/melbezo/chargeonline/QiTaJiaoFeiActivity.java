/*
 * Lists a student's other outstanding charge items, lets the user tick which to pay, keeps a
 * running total, and hands the ticked rows to BankActivity. onCreate reads stuid and schoolName
 * from the launching intent. A worker thread then posts getotheritems and sends the parsed rows to
 * handler as message 0, or an error text as message 1. On message 0 the handler fills listItem,
 * ticks every row in isSelected, computes the total and only then attaches the adapter. Row clicks
 * and checkbox clicks both flip that row's flag and call setTotal to refresh txtMoney.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class QiTaJiaoFeiActivity extends Activity {
	
	private ListView listView;
	private EditText txtMoney;
	String stuid;
	String schoolName;
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 存放缴费项目信息
	/**
	 * Maps each row index to its ticked state by the same indexes as listItem; a fresh all-true
	 * map is built whenever rows arrive.
	 */
	HashMap<Integer, Boolean> isSelected;
	myAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qitajiaofei);
		
		ImageView imageView = findViewById(R.id.img_back);
	    imageView.setOnClickListener(new View.OnClickListener() {  
	    	   
	        @Override  
	        public void onClick(View v) {  
	            QiTaJiaoFeiActivity.this.finish(); 
	        }  
	    }); 

		Bundle bundle = this.getIntent().getExtras();
		stuid = bundle.getString("stuid");
		schoolName = bundle.getString("schoolName");
		
		listView = findViewById(R.id.listDaijiaoxiangmu);
		
        new Thread(){	        	
        	public void run() {
	    		HashMap<String, String> paras =new HashMap<String, String>();
		 		paras.put("studentid",stuid);	
			try {	
				String result = HttpUtil.submitPostData("getotheritems", paras);
				ResultJson rj=ResultJson.checkResult(result);
			 		
				// msg is expected to hold a JSON array of objects with keys xh, xq, xm, xf and jz,
				// copied below to the ItemXh to ItemJz keys that the adapter and setTotal read.
				String datalist =rj.getMsg();
				
				// An empty msg sends no message, so the list never gets an adapter and the total
				// stays unset.
				if(datalist.length()>0){		
   					// The rows are built here; the handler puts them in listItem on the UI thread.
   					ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
   					JSONArray jsonArray = new JSONArray(datalist); 
   					for (int i = 0; i < jsonArray.length(); i++){
   		   			JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
   		   			HashMap<String, Object> map = new HashMap<String, Object>();
   		   			map.put("ItemXh", jsonObject.getString("xh")); 	
	   		   		map.put("ItemXq", jsonObject.getString("xq")); 
	   		   		map.put("ItemXm", jsonObject.getString("xm"));
	   		   		map.put("ItemXf", jsonObject.getString("xf"));
	   		   		map.put("ItemJz", jsonObject.getString("jz"));
	   		   		
	   		   		rows.add(map);
   		   			}
   					
   				// what 0 carries the whole row list as obj; handleMessage casts it back to the
   				// same ArrayList type.
   				handler.sendMessage(handler.obtainMessage(0, rows)); 
				}
			}
			catch (IOException e) {
					e.printStackTrace();
					// Network failures and JSON errors, including a reply without result or msg,
					// both end as a what 1 toast showing the exception message.
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
			}catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
			}
        	}
            }.start();
        
    		//生成适配器
            adapter = new myAdapter();
    		
    		txtMoney=findViewById(R.id.txtMoney);  
            txtMoney.clearFocus();
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override 
    			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    				// The tag is the ViewHolder that getView stored on the row view.
    				ViewHolder viewHolder = (ViewHolder) view.getTag();
    				
    				// Flip the box by hand, then copy its new state into isSelected so the flag
    				// and the box stay in step.
    				viewHolder.cbSel.setChecked(!isSelected.get(position));
    				boolean check = viewHolder.cbSel.isChecked();
    				isSelected.put(position, check);
    				setTotal();
    				
    			}
    		});
    		
    		Button btnpay=findViewById(R.id.btnPay);
    		btnpay.setOnClickListener(btnpayClick);	   	
	}
	
	private View.OnClickListener btnpayClick=new View.OnClickListener(){
   		
   		@Override
		public void onClick(View v) {
			
   			
 			String strMoney=txtMoney.getText().toString();
 			
 			// Only non-emptiness of the amount field is checked; the typed amount is not
 			// forwarded, only the ticked rows.
 			if(!strMoney.isEmpty()){    		
 			
	 			final ArrayList<HashMap<String, Object>> selItem=new ArrayList<HashMap<String, Object>>();
	 			
	 			
	 			// Ticked rows are collected in list order; with none ticked a toast is shown and
	 			// the screen stays open.
	 			for(int i=0;i<listItem.size();i++){ 						
					if(isSelected.get(i)){							
						selItem.add(listItem.get(i));
					}
				}
				 			
	 			if(selItem.size()>0)
	 			{
					Intent intent = new Intent();
					intent.putExtra("stuid", stuid);
					intent.putExtra("schoolName", schoolName);
		            // The ArrayList of HashMaps travels as a Serializable extra; each map holds
		            // the five ItemXx strings.
		            intent.putExtra("pay", selItem);
					intent.putExtra("productName", "其他收费");
					intent.setClass(QiTaJiaoFeiActivity.this, BankActivity.class);
					startActivity(intent);
	  			}
				else 
				{
					Toast.makeText(QiTaJiaoFeiActivity.this, "未选择任何缴费项目", Toast.LENGTH_LONG).show();
				}
			}
 			
		}
   		
   	};
   	
   	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			if(msg.what==1){
				Toast.makeText(QiTaJiaoFeiActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				return;
			}
			// Rows are appended; onCreate starts one load that sends at most one message, so this
			// runs at most once per instance.
			listItem.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
			// Every row starts ticked, so the first total is the sum of all items.
			isSelected=new HashMap<Integer, Boolean>();
			 
			for(int i=0;i<listItem.size();i++)
			{ 
				isSelected.put(i,true);	
			}
			
			setTotal();		
			
			// Attached last, after isSelected exists, because getView reads isSelected for every
			// row it binds.
			listView.setAdapter(adapter);
		}
	};
	
	 /**
	  * Sums ItemXf of ticked rows and shows it rounded to two decimals: 100.1 + 0.333 = 100.433,
	  * times 100 is about 10043.3, rounded to 10043, shown as 100.43. A non-numeric ItemXf throws
	  * NumberFormatException.
	  */
	 private void setTotal(){
			double total=0;
				 
			for(int i=0;i<listItem.size();i++)
			{ 						
				if(isSelected.get(i)){							
					double xf=Double.valueOf(listItem.get(i).get("ItemXf").toString());				
					total+=xf;
				}
			}
			
			txtMoney.setText(String.valueOf(Math.round(total * 100) / 100.0));
		}
	
	/**
	 * Caches the six views of one inflated row so a reused row skips the findViewById lookups.
	 */
	public class ViewHolder {
		private TextView xuhao;
		private TextView xueQi;
		private TextView xiangMu;
		private TextView jinEr;
		private TextView jiezhi;
		private CheckBox cbSel;
	}
	
	/**
	 * Reads listItem directly; item ids are just the row positions.
	 */
	public class myAdapter extends BaseAdapter {
		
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
			 ViewHolder viewHolder;
			 
	            // A null convertView means a new row to inflate and tag with its holder; otherwise
	            // the holder comes back from the tag.
	            if (convertView == null) {
	            	viewHolder = new ViewHolder();
	                convertView = getLayoutInflater().inflate(R.layout.style_list_qita, null);
	                viewHolder.cbSel=convertView.findViewById(R.id.cbSel);
	                viewHolder.xuhao = convertView.findViewById(R.id.ItemXh);
		            viewHolder.xueQi = convertView.findViewById(R.id.ItemXq);
		            viewHolder.xiangMu = convertView.findViewById(R.id.ItemXm);
		            viewHolder.jinEr = convertView.findViewById(R.id.ItemXf);
	            	viewHolder.jiezhi = convertView.findViewById(R.id.ItemJz);	      	            
	                
	                convertView.setTag(viewHolder);	                
	                
	            }else {
	            	viewHolder = (ViewHolder) convertView.getTag();
	            }
	            
	          	viewHolder.xuhao.setText(listItem.get(position).get("ItemXh").toString());
	      		viewHolder.xueQi.setText(listItem.get(position).get("ItemXq").toString());
	      		viewHolder.xiangMu.setText(listItem.get(position).get("ItemXm").toString());
	      		viewHolder.jinEr.setText(listItem.get(position).get("ItemXf").toString());
	      		viewHolder.jiezhi.setText(listItem.get(position).get("ItemJz").toString()); 
	           
	      		// A new listener is set on each bind so a reused checkbox toggles the row it now
	      		// shows.
	      		viewHolder.cbSel.setOnClickListener(new View.OnClickListener() {
	      			 
      				@Override
      				public void onClick(View view) {
      					
      					// The box has already toggled itself on click; only the stored flag is
      					// flipped here to match.
      					isSelected.put(position, !isSelected.get(position));
      					setTotal();
      				}
     			});	      	
	      		
	      		// setChecked does not fire an OnClickListener, so binding never changes
	      		// isSelected.
	      		viewHolder.cbSel.setChecked(isSelected.get(position));
	      				
	            return convertView;
	        }

	}
}
