/*
 * True when the default locale's language code begins with "ja".
 */
package org.a.a.util;

import java.util.Locale;

public class JapaneseLocale {
	public static boolean isJapanese(){
		 String lang = Locale.getDefault().getLanguage().toLowerCase();
		 if (lang.indexOf("ja")==0){
		    	return true;
		    }else{
		    	return false;
		    }
	}
}
