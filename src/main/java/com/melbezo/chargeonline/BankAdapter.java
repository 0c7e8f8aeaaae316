/*
 * Turns a list of channel codes into the rows of a selectable payment-channel list. Each row is a
 * map holding an icon resource, a display title and the code under ItemImage, ItemTitle and
 * ItemPy. initBanks builds the rows once, from the constructor, in a fixed order that ignores the
 * order of the given codes. getView binds each row and tags its images with the row position. The
 * shared click listener reads that tag, repaints every check image it has collected and stores the
 * position in selBank, which getSelBank turns back into a code.
 */
package com.melbezo.chargeonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class BankAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Rows in display order; positions into this list are what selBank and the view tags hold.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	// 已选银行序号
	private int selBank = 0;
	// 多选框集合
	ArrayList<ImageView> checkImages = new ArrayList<ImageView>();
	/**
	 * Channel codes to offer, and only codes that initBanks knows produce rows. With the
	 * one-argument constructor this list stays empty, so the adapter has no rows.
	 */
	ArrayList<String> banks = new ArrayList<String>();

	// 多选框事件
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is the position of the channel the row shows now.
			int pos = Integer.valueOf(v.getTag().toString());
			for (int i = 0; i < checkImages.size(); i++)
			{
				ImageView ivView = checkImages.get(i);
				// The background goes on the image's grandparent, which the cast requires to be a
				// LinearLayout.
				LinearLayout parent = (LinearLayout) ivView.getParent()
						.getParent();
				// The tag and pos are both boxed Integers, so equals compares values: the one
				// image whose row shows pos gets the checked look and all others the unchecked
				// one.
				if (!ivView.getTag().equals(pos))
				{
					ivView.setImageResource(R.drawable.dialog_check);
					parent.setBackgroundResource(R.drawable.write_bg);
				}
				else
				{
					ivView.setImageResource(R.drawable.dialog_checked);
					parent.setBackgroundResource(R.drawable.text_bg);
				}
			}
			selBank = pos;
		}
	};

	public BankAdapter(Context c)
	{
		this.context = c;
		// 初始化银行
		initBanks();
	}
	
	public BankAdapter(Context c,ArrayList<String> bs)
	{
		this.context = c;
		this.banks = bs;
		// 初始化银行
		initBanks();
	}

	/**
	 * Appends one row per known code found in banks. Unknown codes are skipped, and a code listed
	 * twice still gives one row, since each code is tested once with contains.
	 */
	private void initBanks()
	{
		HashMap<String, Object> map = null;
		
		// 柳州银行
		if(banks.contains("lzccb")){
			map = new HashMap<String, Object>();
			map.put("ItemImage",R.drawable.lzccb);
			map.put("ItemTitle", "柳州银行");
			map.put("ItemPy", "lzccb");
			listItem.add(map);
		}
		
		// 农行
		if(banks.contains("abc")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.abcicon2);
			map.put("ItemTitle", "农业银行");
			map.put("ItemPy", "abc");
			listItem.add(map);
		}
		
		// 通联支付
		if(banks.contains("allinpay")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.allin);
			map.put("ItemTitle", "通联支付");
			map.put("ItemPy", "allinpay");
			listItem.add(map);
		}
		
		// 工行
		if(banks.contains("icbc")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.icbc);
			map.put("ItemTitle", "工商银行");
			map.put("ItemPy", "icbc");
			listItem.add(map);
		}

		// 银联支付
		if(banks.contains("chinapay")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.chinapay);
			map.put("ItemTitle", "银联支付");
			map.put("ItemPy", "chinapay");
			listItem.add(map);
		}
		
		// 农行银联支付
		if(banks.contains("abc_yinlian")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.abc_yinlian);
			map.put("ItemTitle", "农行银联支付");
			map.put("ItemPy", "abc_yinlian");
			listItem.add(map);
		}
		
		// 建行
		if(banks.contains("ccb")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.ccb);
			map.put("ItemTitle", "建设银行");
			map.put("ItemPy", "ccb");
			listItem.add(map);
		}
		
		// 建行银联支付
		if(banks.contains("ccb_yinlian")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.ccb_yinlian);
			map.put("ItemTitle", "建设银联");
			map.put("ItemPy", "ccb_yinlian");
			listItem.add(map);
		}
		
		// 中国银联
		if(banks.contains("unionpay")){
			map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.unionpay);
			map.put("ItemTitle", "中国银联");
			map.put("ItemPy", "unionpay");
			listItem.add(map);
		}
		
		// 中行
  		if(banks.contains("boc")){
  			map = new HashMap<String, Object>();
  			map.put("ItemImage", R.drawable.boc);
  			map.put("ItemTitle", "中国银行");
  			map.put("ItemPy", "boc");
  			listItem.add(map);
  		}

		// 农行一键支付
  		if(banks.contains("abc_agent")){
  			map = new HashMap<String, Object>();
  			map.put("ItemImage", R.drawable.abc_agent);
  			map.put("ItemTitle", "农行一键支付");
  			map.put("ItemPy", "abc_agent");
  			listItem.add(map);
  		}
	}

	public int getSelBankIndex()
	{
		return selBank;
	}
	
	public String getSelBank()
	{
		// Reads the code of the selected row; selBank starts at 0, so before any tap this is the
		// first row.
		return (String)listItem.get(selBank).get("ItemPy");
	}
	/**
	 * Linear search for the first row whose code equals bankPy, returning 0 when none matches. For
	 * example, rows [icbc, boc] give 1 for boc and 0 for xyz, so a miss reads the same as the
	 * first row.
	 */
	public int getSelBank(String bankPy)
	{
		// 默认为第一项
		int bankIndex = 0;
		for (int i = 0; i < listItem.size(); i++)
		{
			if(listItem.get(i).get("ItemPy").equals(bankPy))
			{
				bankIndex = i;
				break;
			}
		}
		return bankIndex;
	}
	
	public int getCount()
	{
		return listItem.size();
	}

	public Object getItem(int position)
	{
		return listItem.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolderBank viewHolder = null;
		View view = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolderBank();
			view =  LayoutInflater.from(context).inflate(
					R.layout.style_list_bank, null);
			viewHolder.imgCk = view.findViewById(R.id.imgCk);
			viewHolder.imgView = view.findViewById(R.id.imgBank);
			view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (ViewHolderBank) view.getTag();
		}
		// Tags are reset on every bind because a recycled row may now show another position, and
		// the click listener relies on them.
		viewHolder.imgCk.setTag(position);
		viewHolder.imgView.setTag(position);

		// 默认选择第一项，之后为已选银行
		if (position == selBank)
		{
			viewHolder.imgCk.setImageResource(R.drawable.dialog_checked);
			view.setBackgroundResource(R.drawable.text_bg);
		}
		else
		{
			viewHolder.imgCk.setImageResource(R.drawable.dialog_check);
			view.setBackgroundResource(R.drawable.write_bg);
		}
		
		viewHolder.imgView.setImageResource((Integer) listItem.get(
				position).get("ItemImage"));

		// A recycled row's image is already in the list, so addList skips it instead of adding it
		// twice.
		addList(viewHolder.imgCk);
		viewHolder.imgCk.setOnClickListener(clickListener);
		viewHolder.imgView.setOnClickListener(clickListener);

		return view;
	}

	/**
	 * Adds the image only if this exact object is not already held. The identity test keeps one
	 * entry per inflated row, so the list grows with the rows ListView creates, not with the
	 * number of binds.
	 */
	private void addList(ImageView img)
	{
		Boolean ishave = false;
		for (int i = 0; i < checkImages.size(); i++)
		{
			// Each image is kept once, whatever position it shows.
			if(checkImages.get(i) == img){
				ishave = true;
				break;
			}
		}
		if(!ishave)
			checkImages.add(img);
	}
}
