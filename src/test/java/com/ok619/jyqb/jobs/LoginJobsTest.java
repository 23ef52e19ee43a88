package com.ok619.jyqb.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.ok619.jyqb.AppTest;
import com.ok619.jyqb.MainActivity;
import com.ok619.jyqb.R;
import com.ok619.jyqb.fragment.LoginTabFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FuelServer;

public class LoginJobsTest extends AppTest {

	@Test
	public void smsLoginOpensMainScreen() throws Exception {
		Activity tabs = open(LoginTabFragment.class, null);
		shot(tabs, "login_tabs");
		type(tabs, R.id.sjhm, "13811110001");
		click(tabs, R.id.sendyzm);
		until(() -> FuelServer.lastSms("13811110001") != null);
		click(tabs, R.id.cph_bg);
		GridView provinces = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		provinces.getAdapter().getView(0, null, provinces).performClick();
		type(tabs, R.id.cph, "A12345");
		type(tabs, R.id.yzm, FuelServer.lastSms("13811110001"));
		click(tabs, R.id.login);
		Activity main = next();
		assertTrue(main instanceof MainActivity);
		shot(main, "main");
	}
}
