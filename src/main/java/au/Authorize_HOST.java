/*
 * Turns an auth value into a result code for Authorize.authenticate. It takes the text before the
 * first comma and passes it through Authorize.extract. It then maps the text to 2, 10 or 21, where
 * 21 means nothing came back.
 */
package au;

import unnamed.GameEngine;

public class Authorize_HOST {

	public Authorize_HOST() {
	}

	public int resolve(final int n, final String s) {
		int retcode;
		String[] split;
		String extract;
		String extract2;
		String s2;
		retcode=21;
		split = GameEngine.splitString(s, ',');
		extract = Authorize.extract(split[0], 0, 0);
		if (extract == null) {
			return retcode;
		}
		switch (n) {
		case 0: {
			if (extract.charAt(0) == '0') {
				retcode =2;
			} else {
				retcode =10;
			}
			return retcode;
		}
		case 1: {
			extract2 = Authorize.extract(extract, 0, 0);
			if (extract2 != null && extract2.indexOf("retcode=") != -1) {
				// Reads the single character after "retcode=". A missing marker gives "9", which
				// matches no case and keeps 21.
				s2 = extract2.substring(extract2.indexOf("retcode=") + 8, extract2.indexOf("retcode=") + 9);
			} else {
				s2 = "9";
			}
			switch (Integer.parseInt(s2)) {
				case 0: {
					retcode =10;
					return retcode;
				}
				case 1: {
					retcode =2;
					return retcode;
				}
			}
			return retcode;
		}
		}
		return retcode;
	}
}
