/*
 * Builds a readable dump of an intent's extras for debugging, with one bracketed key=value line
 * per entry inside braces.
 */
package com.torredex.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Set;

public class Debug {
	public static String dumpIntent(Intent i){
		StringBuilder debugStr = new StringBuilder();
	    Bundle bundle = i.getExtras();
	    // With no extras, the result is an empty string.
	    if (bundle != null) {
	      debugStr.append("{");
	      Set<String> keys = bundle.keySet();
	      Iterator<String> it = keys.iterator();
	      while (it.hasNext()) {
	        String key = it.next();
	        debugStr.append("\n    [" + key + "=" + bundle.get(key)+"]");
	      }
	      debugStr.append("\n}");
	    }
	    return debugStr.toString();
	}
}
