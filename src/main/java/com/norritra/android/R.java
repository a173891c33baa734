package com.norritra.android;

public final class R {

	private R() {
	}

}
