package com.dalnevex.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GwxTextUtilTest {

	/** Student phone numbers in orders and comments are shown masked. */
	@Test
	public void phoneNumberIsMasked() {
		assertEquals("138****5678", GwxTextUtil.getFilterPhoneNum("13812345678"));
		assertEquals("", GwxTextUtil.getFilterPhoneNum(null));
	}

	/** Hiding the full name ("X老师") is allowed only for an all-Chinese name. */
	@Test
	public void nameMustBeChinese() {
		assertTrue(GwxTextUtil.checkNameChese("张三"));
		assertFalse(GwxTextUtil.checkNameChese("张3"));
		assertFalse(GwxTextUtil.checkNameChese("Tom"));
	}
}
