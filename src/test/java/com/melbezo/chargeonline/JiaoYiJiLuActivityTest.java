/*
 * Drives the order-history screen against the school server started by the rule. The @Before step
 * opens the first page and waits for rows, and each test then reads rows back either as rendered
 * views or as the adapter's maps, whose "zhuangtai" key holds the status text. The tests cover
 * paging at the bottom of the list, closing an unpaid order after a confirmation dialog, a close
 * the server refuses, and resuming payment by tapping a status.
 */
package com.melbezo.chargeonline;

import static com.melbezo.chargeonline.SchoolServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiaoYiJiLuActivityTest {
	@Rule
	public SchoolServerRule server = new SchoolServerRule();
	private JiaoYiJiLuActivity a;
	private ListView list;

	@Before
	public void openFirstPage() throws Exception {
		a = Robolectric.buildActivity(JiaoYiJiLuActivity.class, SchoolServerRule.student()).setup().get();
		list = (ListView) a.findViewById(R.id.listJiaoYiJilU);
		// A null adapter throws inside the condition, which waitFor counts as not yet, so this
		// also covers an adapter that is set late.
		waitFor(() -> list.getAdapter().getCount() > 0);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> item(int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	@Test
	public void listsOrdersNewestFirstAndLoadsTheNextPageAtTheBottom() throws Exception {
		// The first page holds ten orders; the second page below brings the total to twelve.
		assertEquals(10, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(newest, R.id.itemXuHao));
		assertEquals("20150912000012", text(newest, R.id.itemDingdanhao));
		assertEquals("通联支付", text(newest, R.id.itemYinHang));
		assertEquals("350.50", text(newest, R.id.itemJiner));
		assertEquals("未支付", text(newest, R.id.itemZhuangTai));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.layout_close).getVisibility());

		// stopping at the bottom twice before the page arrives appends it once
		a.onScroll(list, 4, 6, 10);
		// The preceding onScroll reports first row 4 and 6 visible out of 10, so 4 + 6 = 10
		// reaches the total and the list is at its bottom; both idle events then arrive while the
		// next page is still loading.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() >= 12);
		// The pause gives a duplicate page request time to land, so the exact-count check after it
		// would catch a double append.
		Thread.sleep(500);
		waitFor(() -> list.getAdapter().getCount() == 12);
		View oldest = list.getAdapter().getView(11, null, list);
		assertEquals("12", text(oldest, R.id.itemXuHao));
		assertEquals("20150901000001", text(oldest, R.id.itemDingdanhao));
		assertEquals("已支付", text(oldest, R.id.itemZhuangTai));
		// The newest, unpaid order keeps its close control visible while this paid one hides it.
		assertEquals(View.GONE, oldest.findViewById(R.id.layout_close).getVisibility());
	}

	@Test
	public void closingAnOrderAsksFirstThenClosesItOnTheServer() throws Exception {
		View row = list.getAdapter().getView(0, null, list);
		// The close button first raises a confirmation dialog, and the positive button confirms
		// it.
		row.findViewById(R.id.btnClose).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the tapped order is closed though its row's view shows another order before the close runs
		list.getAdapter().getView(1, row, list);
		waitFor(() -> "订单已关闭".equals(item(0).get("zhuangtai")));
		assertEquals("未支付", item(1).get("zhuangtai"));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.layout_close).getVisibility());

		HashMap<String, String> page = new HashMap<String, String>();
		page.put("studentid", SchoolServerRule.STUID);
		page.put("start", "0");
		page.put("pagesize", "1");
		// Asks the server directly for a one-row page from the start, the newest order, so the
		// close is seen on the server and not only in the local list.
		String first = ResultJson.checkResult(HttpUtil.submitPostData("getorderlist", page)).getMsg();
		assertTrue(first, first.contains("\"billClosed\":\"True\""));
	}

	@Test
	public void aCloseTheServerRefusesShowsWhyAndLeavesTheRowAsItWas() throws Exception {
		// the first order gets paid after the list was shown
		HashMap<String, String> paid = new HashMap<String, String>();
		// Marks the newest order paid on the server behind the screen, so its row still shows it
		// unpaid when the close is confirmed.
		paid.put("OrderNo", "20150912000012");
		HttpUtil.submitPostData("payment", paid);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnClose).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "订单已支付，不能关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未支付", item(0).get("zhuangtai"));
	}

	@Test
	public void tappingAStatusResumesThatOrdersPaymentInTheBankScreen() {
		// Row 1 is the second-newest order; the intent must carry that order's number, bank,
		// amount and payment URL.
		list.getAdapter().getView(1, null, list).findViewById(R.id.itemZhuangTai).performClick();
		Intent resume = shadowOf(a).getNextStartedActivity();
		assertEquals(BankActivity.class.getName(), resume.getComponent().getClassName());
		assertTrue(resume.getBooleanExtra("isResume", false));
		assertEquals("20150911000011", resume.getStringExtra("orderNo"));
		assertEquals("abc", resume.getStringExtra("bankName"));
		assertEquals("1200.00", resume.getStringExtra("amount"));
		assertEquals("学费", resume.getStringExtra("productName"));
		assertEquals("http://127.0.0.1:8091/charge/bankpage/abc?orderno=20150911000011", resume.getStringExtra("paymentUrl"));
		assertEquals(SchoolServerRule.STUID, resume.getStringExtra("stuid"));
	}
}
