/*
 * Formats text for display: it masks phone numbers, checks that names are Chinese, and builds
 * money and lesson-hour strings in which only the number is styled. Every styled method routes its
 * number through styleText and joins plain labels and the yuan string around it, so the
 * surrounding words keep the TextView's own look.
 */
package com.dalnevex.teacher.util;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.dalnevex.teacher.R;

/**
 * 应用内的文字规则与金额、课时文字样式。
 */
public class GwxTextUtil {
	/** 金额强调色 */
	private static final int COLOR_MONEY = 0xFFFF6000;

	/**
	 * 手机号中间四位打码，如 13812345678 显示为 138****5678；不足 7 位的原样返回，null 返回 ""。
	 */
	public static String getFilterPhoneNum(String phone) {
		if (phone == null) {
			return "";
		}
		if (phone.length() < 7) {
			return phone;
		}
		// For 12345678 this gives 123****8: the first three characters, four fixed stars, then
		// everything from index 7 on.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 姓名是否全部为中文汉字。
	 */
	public static boolean checkNameChinese(String name) {
		// At least one character is required, so an empty name fails; a middle dot, space or Latin
		// letter anywhere also makes it false.
		return name != null && name.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 可提现金额：放大加粗的数字 + 元 */
	public static CharSequence getMayCashMoney(Resources res, String money) {
		return TextUtils.concat(styleText(money, 1.6f, 0), res.getString(R.string.yuan));
	}

	/** 收入金额：加粗的数字 + 元 */
	public static CharSequence getRevenueMoney(Resources res, String money) {
		return TextUtils.concat(styleText(money, 1.2f, 0), res.getString(R.string.yuan));
	}

	/** 退款金额：xx元 */
	public static CharSequence getRefundMoney(Resources res, String money) {
		return TextUtils.concat("退款金额：", styleText(money, 1f, COLOR_MONEY), res.getString(R.string.yuan));
	}

	/** 课程包编辑中的总价：xx元 */
	public static CharSequence getTotalMoney(Resources res, String money) {
		return TextUtils.concat("总价：", styleText(money, 1.2f, COLOR_MONEY), res.getString(R.string.yuan));
	}

	/** 课程包列表中的总价：xx元 */
	public static CharSequence getTotalPriceByPackage(Resources res, String price) {
		return TextUtils.concat("总价：", styleText(price, 1f, COLOR_MONEY), res.getString(R.string.yuan));
	}

	/** 订单：共 n 课时，合计：xx元 */
	public static CharSequence getOrderPriceDescStyle(Resources res, int costHour, int amount) {
		// Only the amount is styled; the hour count stays plain inside the leading label.
		return TextUtils.concat("共" + costHour + "课时，合计：",
				styleText(String.valueOf(amount), 1.2f, COLOR_MONEY), res.getString(R.string.yuan));
	}

	/** 剩余课时：剩余 m/n 课时 */
	public static CharSequence getLastHourByAdviserCourseMgr(int lastHour, int hour) {
		return TextUtils.concat("剩余", styleText(String.valueOf(lastHour), 1f, 0), "/" + hour + "课时");
	}

	/**
	 * 加粗的文字
	 *
	 * @param relativeSize 相对字号
	 * @param color 0 表示沿用 TextView 的颜色
	 */
	private static CharSequence styleText(String text, float relativeSize, int color) {
		// A null number becomes an empty span, so the labels and the yuan string still render.
		if (text == null) {
			text = "";
		}
		SpannableString ss = new SpannableString(text);
		int end = text.length();
		// A size of 1 or a colour of 0 adds no span, so callers pass them to keep the TextView's
		// own size or colour, while bold is always applied; for example 1.6f and 0 give a bold
		// number 1.6 times larger in the normal colour.
		if (relativeSize != 1f) {
			ss.setSpan(new RelativeSizeSpan(relativeSize), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (color != 0) {
			ss.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
