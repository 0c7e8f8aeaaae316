/*
 * Shows a grid menu of eleven screens and opens the chosen one with the login extras. SCREENS,
 * IMAGES and TITLES are parallel arrays: index i gives a screen, its icon and its title. An entry
 * must therefore be added or removed at the same index in all three.
 */
package com.melbezo.chargeonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

//主菜单：各功能页面，带上学生的 stuid、sid、schoolName
public class MainActivity extends Activity {
	static final Class<?>[] SCREENS = { GeRenXinXiActivity.class, XueFeiXiangMuActivity.class,
			JiaoFeiMingxiActivity.class, JiaoYiJiLuActivity.class, DaiJiaoActivity.class,
			QiTaJiaoFeiActivity.class, YiKaTongActivity.class, EditPassActivity.class,
			KaoShiAnPaiActivity.class, KaoShiChengJiActivity.class, KeChengBiaoActivity.class };
	private static final int[] IMAGES = { R.drawable.gerenxinxi, R.drawable.xuefeixiangmu,
			R.drawable.jiaofeimingxi, R.drawable.jiaoyijilu, R.drawable.jiaofei, R.drawable.qitajiaofei,
			R.drawable.yikatong, R.drawable.xiugaimima, R.drawable.kaoshianpai, R.drawable.kaoshichengji,
			R.drawable.kechengbiao };
	private static final String[] TITLES = { "个人信息", "学费项目", "缴费明细", "交易记录", "待缴学费", "其他缴费",
			"一卡通", "修改密码", "考试安排", "考试成绩", "课程表" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// The loop length comes from SCREENS, so a shorter IMAGES or TITLES array would throw
		// while the menu is built.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < SCREENS.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", IMAGES[i]);
			map.put("ItemTitle", TITLES[i]);
			items.add(map);
		}
		GridView gridView = findViewById(R.id.gridView);
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.griditem,
				new String[] { "ItemImage", "ItemTitle" }, new int[] { R.id.ItemImage, R.id.ItemTitle }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// SimpleAdapter keeps the list order, so a grid position is also the index into
				// SCREENS. The stuid, sid and schoolName extras this screen received are copied to
				// the one it opens.
				Intent intent = new Intent(MainActivity.this, SCREENS[position]);
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
			}
		});
	}
}
