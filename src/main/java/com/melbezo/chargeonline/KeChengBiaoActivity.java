/*
 * Shows a weekly timetable for a chosen term and week. The term list loads as in the other screens
 * (worker, then handler case 0). Search and the previous/next buttons call getKcb, which posts
 * sid, term and currentWeek to "getschedule" while a progress dialog is shown. The raw reply goes
 * to the handler as message 2, where checkZhou reads the week label (shown through message 3) and
 * resets currentWeek from it. checkKcb then fills listItem with seven day entries, which myAdapter
 * draws as rows that each hold a nested lesson list. currentWeek is shared between the buttons and
 * checkZhou, and checkKcb must run after checkZhou.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeChengBiaoActivity extends Activity {
	private ArrayList<String> listTerm = new ArrayList<String>();
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private Spinner spinnerTerm;
	private ArrayAdapter<String> adapter;
	private TextView lblCurrent;
	private Button lblPrev;
	private Button lblNext;
	private String sid;
	private String selTerm;
	/**
	 * Sent as the "week" parameter. The buttons step it by one and checkZhou overwrites it from
	 * the reply, so a label "第5周" sets it to 5 and Next then asks for week 6.
	 */
	private int currentWeek=0;
	private ListView listViewKcb;
	/**
	 * Reads listItem directly. Case 2 calls notifyDataSetChanged after rebuilding it.
	 */
	private myAdapter kcbadapter;
	private ProgressDialog progressDialog;
	/**
	 * Day names in Monday-to-Sunday order. checkZhou uses them to skip day keys, and checkKcb uses
	 * their order for the rows.
	 */
	private ArrayList<String> weekdays;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kechengbiao);
		ImageView btnBack=findViewById(R.id.img_back);  
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		weekdays=new ArrayList<String>();
		weekdays.add("星期一");
		weekdays.add("星期二");
		weekdays.add("星期三");
		weekdays.add("星期四");
		weekdays.add("星期五");
		weekdays.add("星期六");
		weekdays.add("星期日");
		
		
		sid=getIntent().getExtras().getString("sid");
		
		getTerm();
		 
        Button btnsrh =findViewById(R.id.btnsrh);
		btnsrh.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	getKcb();
            }
        });
		lblPrev = findViewById(R.id.btnprev);
		lblNext = findViewById(R.id.btnnext);
		lblCurrent=findViewById(R.id.lblCurrent);
		// Wraps the existing label text in <u> so Html.fromHtml renders the button text
		// underlined.
		lblPrev.setText(Html.fromHtml("<u>"+lblPrev.getText().toString()+"</u>")); 
		lblNext.setText(Html.fromHtml("<u>"+lblNext.getText().toString()+"</u>")); 
		lblPrev.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	// The value is not clamped here, so it can reach 0 or below and is sent as is.
            	currentWeek--;
            	getKcb();
            }
        });
		lblNext.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {  
            	currentWeek++;
            	getKcb();
            }
        });
		
		// Attached while listItem is still empty, so the list starts with no rows.
		listViewKcb=findViewById(R.id.listKcb); 
		kcbadapter=new myAdapter();
		listViewKcb.setAdapter(kcbadapter); 
	}

	private void getTerm(){
		new Thread(){
			@Override
			public void run(){
				try {
					String result=HttpUtil.getData("getallterm");
					ResultJson rj=ResultJson.checkResult(result);
					String datalist=rj.getMsg();
					if(datalist.length()>0){
						JSONArray jsonArray = new JSONArray(datalist);
						for(int i =0;i<jsonArray.length();i++){
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
							listTerm.add(jsonObject.getString("term"));
						}
					}
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  
		}.start();
	}
	
	private void getKcb(){
		// Nothing is asked before a term can be picked. Shown on the UI thread. The finally block
		// below dismisses it after success and after either exception.
		if(spinnerTerm==null||spinnerTerm.getSelectedItem()==null) return;
		progressDialog=ProgressDialog.show(this, "", "正在获取...");
		selTerm=spinnerTerm.getSelectedItem().toString();
		new Thread(){
			@Override
			public void run(){
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("sid", sid);
				params.put("term", selTerm);
				// currentWeek is read on the worker thread when the request is built.
				params.put("week", String.valueOf(currentWeek));
				try {
					String result=HttpUtil.submitPostData("getschedule", params);
					ResultJson rJson=ResultJson.checkResult(result);
					String dataList=rJson.getMsg();
					// The raw reply text is passed on, and parsing happens in handler case 2 on
					// the UI thread.
					Message m=new Message();
					m.what=2;
					m.obj=dataList;
					handler.sendMessage(m);
				} catch (IOException e) {
					showToast(e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					showToast(e.getMessage());
					e.printStackTrace();
				}
				finally{
					progressDialog.dismiss();
				}
			}
		}.start();
	}

	// Toasts must be shown from the UI thread
	private void showToast(final String text){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:    
                	adapter=new ArrayAdapter<String>(KeChengBiaoActivity.this, android.R.layout.simple_spinner_item, listTerm);
                	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
                    spinnerTerm = findViewById(R.id.spinnerTerm);
                    spinnerTerm.setAdapter(adapter);
                    break;  
                case 2:
                	// Cleared before parsing, so each reply replaces the previous week instead of
                	// adding to it.
                	listItem.clear();
                	String dataList=msg.obj.toString();
                	// An empty reply skips parsing, and the list is redrawn with no rows.
                	if(dataList.length()>0){
                		try {
                			JSONArray jsonArray = new JSONArray(dataList);
                			// getJSONObject(0) throws JSONException on an empty array, which the
                			// catch below handles.
                			JSONObject firstRow=jsonArray.getJSONObject(0);
							JSONArray jaZhou=firstRow.names();
                			// Must come before checkKcb, because checkKcb builds its lookup key
                			// from the currentWeek that checkZhou sets. The label update in
                			// message 3 runs after this message finishes.
                			checkZhou(jaZhou);
                			checkKcb(jsonArray);
						} catch (JSONException e) {
							// An empty or unreadable reply leaves no half-built timetable.
							listItem.clear();
							e.printStackTrace();
						}
                	}
                	// Runs after success and after failure, so the list always matches listItem.
                	kcbadapter.notifyDataSetChanged();
                break;
                case 3:
                	lblCurrent.setText(msg.obj.toString());
                    break;
                default:  
                    break;  
            }  
        }  
    };
    
    // The first key that is not a weekday names the week ("第N周"); show it and take N as the current week
    private void checkZhou(JSONArray jaZhou){
    	for(int i=0;i<jaZhou.length();i++){
    		String zhou=(String)jaZhou.opt(i);
    		if(weekdays.contains(zhou)){
    			continue;
    		}
    		Message m = new Message();
        	m.what=3;
        	m.obj=zhou;
        	handler.sendMessage(m);
        	// Example: "第12周" gives jidx 0 and zidx 3, substring(1,3) is "12", and currentWeek
        	// becomes 12. Any prefix before the first character is ignored.
        	int jidx=zhou.indexOf("第");
        	int zidx=zhou.indexOf("周");
        	String wString=zhou.substring(jidx+1,zidx);
        	currentWeek=Integer.valueOf(wString).intValue();
        	// Only the first non-day key is used. If every key is a day name, the label and
        	// currentWeek are left unchanged.
        	break;
    	}
    }
    
    // Groups the non-empty lessons of each row by weekday
    private void checkKcb(JSONArray jArray) throws JSONException{
    	// Example: term "T" in week 5 gives the key "T第5周". Each row's value under this key is its
    	// period label, and a row without it throws JSONException, which the handler catches by
    	// clearing listItem.
    	String periodKey=selTerm+"第"+String.valueOf(currentWeek)+"周";
    	// Always produces seven entries in weekdays order. Each is a single-key map from day name to
    	// its lesson list, and a day with no lessons gets an empty list.
    	for(int c=0;c<weekdays.size();c++){
    		ArrayList<HashMap<String, String>> lessons = new ArrayList<HashMap<String, String>>();
    		// For each day every row is scanned, and a row contributes when it has that day's key
    		// with a non-empty value, so rows keep their reply order within a day.
    		for(int i=0;i<jArray.length();i++){
    			JSONObject item=(JSONObject)jArray.opt(i);
    			JSONArray ja=item.names();
    			for(int k=0;k<ja.length();k++){
    				String name=(String)ja.opt(k);
    				if(name.equals(weekdays.get(c))){
    					String jie=item.getString(periodKey);
    					String ke=item.getString(weekdays.get(c));
    					if(!ke.isEmpty()){
    						HashMap<String, String> map = new HashMap<String, String>();
    						map.put("jie", jie);
    						map.put("ke", ke);
    						lessons.add(map);
    					}
    					// A key occurs at most once in a JSONObject, so the key search stops at
    					// the match.
    					break;
    				}
    			} 
    		}
    		// The single key lets getView read the day name and its lessons from the map's only
    		// entry.
    		HashMap<String, Object> mapItem=new HashMap<String, Object>();
    		mapItem.put(weekdays.get(c), lessons);
    		listItem.add(mapItem);
    	}
    }
    
    /**
     * Draws one row per listItem entry (seven after a good reply), each holding a nested ListView
     * of that day's period and lesson pairs.
     */
    public class myAdapter extends BaseAdapter{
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView=convertView;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking the views
			// up again.
			if(rowView==null){
				holder=new ViewHolder();
				rowView=getLayoutInflater().inflate(R.layout.style_list_kcb, null); 
				holder.lblWeek=rowView.findViewById(R.id.lblWeek);
				holder.listKcbItems=rowView.findViewById(R.id.listKcbItems);
				rowView.setTag(holder);
			}
			else{
				holder=(ViewHolder)rowView.getTag();
			}
			// The map has one entry, so both iterator().next() calls return that same entry.
			Set<Map.Entry<String, Object>> set=listItem.get(position).entrySet();
			holder.lblWeek.setText(set.iterator().next().getKey());
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> items=(ArrayList<HashMap<String, String>>)set.iterator().next().getValue();
			SimpleAdapter listAdapter = new SimpleAdapter(KeChengBiaoActivity.this, items,
	                R.layout.style_list_kcb_items,          
	                new String[] {"jie", "ke"},     
	                new int[] {R.id.lblJie,R.id.lblKe});  
			holder.listKcbItems.setAdapter(listAdapter);
			// The nested list sits inside an outer list row, so it is given an explicit height
			// that fits all of its items.
			setListViewHeight(holder.listKcbItems);
			return rowView;
		}
	}  
	
	/**
	 * Sums each item's measured height plus the dividers between items. For example, 3 items of
	 * 40px with a 2px divider give 120 + 2×2 = 124.
	 */
	private void setListViewHeight(ListView listView) {
	    ListAdapter aListAdapter = listView.getAdapter();
	    if (aListAdapter != null) {
	        int totalHeight = 0;
	        for (int i = 0; i < aListAdapter.getCount(); i++) {
	            View itemView = aListAdapter.getView(i, null, listView);
	            // measure(0,0) passes UNSPECIFIED measure specs, so each item reports its natural
	            // size.
	            itemView.measure(0, 0);
	            totalHeight += itemView.getMeasuredHeight();
	        }
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalHeight
	                + (listView.getDividerHeight() * Math.max(0, aListAdapter.getCount() - 1));
	        listView.setLayoutParams(params);
	    }

	}     
	
	/**
	 * Holds a row's day label and nested list view, stored as the row view's tag for reuse.
	 */
	public class ViewHolder{  
  		private TextView lblWeek;
  		private ListView listKcbItems;
    }
}
