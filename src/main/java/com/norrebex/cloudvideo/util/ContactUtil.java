/*
 * Reads every phone row from the device contacts through the content resolver and cleans each
 * number with trimMobileNumber. It then stores the numbers keyed by display name in a map kept on
 * the shared instance, and returns the map's values as an array. getMapGetPhoneNumb returns null
 * until getAllContactNumbers has run, and after that it returns the map from the latest run.
 */
package com.norrebex.cloudvideo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactUtil {
	private static ContactUtil instance;
	private Map<String, String> mapGetPhoneNumb;
	public List<MultiTELSearchResult.User> list;
	public static final String SecondNameTag = "_***_";
	private Context context;
	public ContactUtil(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept, and later callers get that same instance whatever
	 * context they pass.
	 */
	public static ContactUtil getInstance(Context context) {
		synchronized (UMSInteractive.class) {
			if (instance == null) {
				instance = new ContactUtil(context);
			}
		}
		return instance;
	}
	public Map<String, String> getMapGetPhoneNumb() {
		return mapGetPhoneNumb;
	}

	/**
	 * 获取手机联系人所有号码,去除带空格和"-"
	 * */
	public String[] getAllContactNumbers() throws Throwable {
		String phoneNumberStr[] = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				null,
				null,
				null);
		//保存联系人的电话和姓名
		mapGetPhoneNumb = new HashMap<String, String>();
		// The map has already been reset to empty here, so a failed query still clears earlier
		// results.
		if (cursor == null) {
			return null;
		}
		String pName = " ";
		while (cursor.moveToNext()) {
			//取得电话号码(可能存在多个号码)
			String strPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			//取得联系人名字
			String strPhoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			strPhoneNumber = trimMobileNumber(strPhoneNumber);
			// Only adjacent rows are compared, so with rows A:1 then A:2 the map gets A→1 and
			// "A_***_"→2. A name met again later, not next to its first row, replaces the number
			// stored under that name.
			if (!pName.equals(strPhoneName)) {//得到不同的名字放进去
				mapGetPhoneNumb.put(strPhoneName, strPhoneNumber);
			} else {//同一个联系人有多个电话
				if (!pName.contains(SecondNameTag))//头次遇到，加一后缀
					mapGetPhoneNumb.put(strPhoneName + SecondNameTag, strPhoneNumber);
			}
			pName = strPhoneName;
		}
		int columnCount =  cursor.getColumnCount();
		for (int k = 0; k < columnCount; k++) {
			String column = cursor.getColumnName(k);
			Log.d("readTXT", "column name:" + column);

		}
		cursor.close();
		// The order of the array follows HashMap iteration, not the order of the contact rows.
		phoneNumberStr = new String[mapGetPhoneNumb.size()];
		int index = 0;
		Set<Entry<String, String>> entry = mapGetPhoneNumb.entrySet();
		for (Entry<String, String> entry1 : entry) {
			phoneNumberStr[index] = entry1.getValue();
			index++;
		}
		return phoneNumberStr;

	}
	/**
	 * mobileNumber是否是合法手机号
	 */
	public boolean isValidMobileNumber(String mobileNumber){
		// Pattern.matches must match the whole string, so only 11 digits starting with 1 pass.
		String reg = "^1\\d{10}";
		return Pattern.matches(reg, mobileNumber);
	}
	/**
	 * 对手机号码进行规整处理
	 */
	public String trimMobileNumber(String mobileNumber) {
		// Each rule recurses until none applies; "+86 138-0000-0000" loses "+", then "86", then
		// the dashes and the space, giving "13800000000". Every leading zero is stripped, and a
		// null input throws.
		if (mobileNumber.startsWith("+") || mobileNumber.startsWith("0")) {
			return trimMobileNumber(mobileNumber.substring(1));
		}
		if (mobileNumber.startsWith("86")) {
			return trimMobileNumber(mobileNumber.substring(2));
		}
		if(mobileNumber.contains("-")){
			return trimMobileNumber(mobileNumber.replaceAll("-", ""));
		}
		if(mobileNumber.contains(" ")){
			return trimMobileNumber(mobileNumber.replaceAll(" ", ""));
		}
		return mobileNumber;
	}

}
