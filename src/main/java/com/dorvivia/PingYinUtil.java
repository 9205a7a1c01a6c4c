/*
 * Static helper that looks each character up in pinyin4j with a lowercase, toneless format and
 * keeps the first letter of the first reading returned, so a character with several readings takes
 * the first one listed.
 */
package com.dorvivia;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PingYinUtil 
{
	/**
	 * 汉字取拼音首字母, 其他字符不变, 如 "北京a" 得 "bja"
	 */
	public static String converterToFirstSpell(String chines) 
	{
		StringBuilder pinyinName = new StringBuilder();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chines.toCharArray()) 
		{
			String[] pinyins = null;
			// Characters up to 128 are copied without a lookup; a lookup that throws or returns
			// null or an empty array also keeps the character.
			if (c > 128) 
			{
				try 
				{
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
				} 
				catch (Exception e) 
				{
				}
			}
			if (pinyins != null && pinyins.length > 0) 
			{
				pinyinName.append(pinyins[0].charAt(0));
			} 
			else 
			{
				pinyinName.append(c);
			}
		}
		return pinyinName.toString();
	}
}
