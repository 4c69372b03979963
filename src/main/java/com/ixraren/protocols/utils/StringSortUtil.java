/*
 * Sorts the given array in place in natural String order and joins the entries with no separator,
 * e.g. {"b","a"} gives "ab"; null or empty gives "".
 */
package com.ixraren.protocols.utils;

import java.util.Arrays;

/**
 * 对字符串数组升序排列后拼接
 * 
 */
public class StringSortUtil {
	public static String sortStr(String[] str){
		String sortStr ="";
		if(str != null && str.length >0){
			Arrays.sort(str);
			for(int i=0;i<str.length;i++){
				if(i == 0){
					sortStr = str[i];
				}else{
					sortStr = sortStr+str[i];
				}
			}
		}
		return sortStr;
	}
}
