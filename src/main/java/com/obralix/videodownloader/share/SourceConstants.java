/*
 * Fixed lists of sources and search engines. sourceIcons, sourceUrls and sourceNames are parallel:
 * index i gives one source's icon, address and label, so all three must change together to keep
 * their twelve entries aligned. Their last entry is a "howtodownload" marker rather than a web
 * address.
 */
package com.obralix.videodownloader.share;

import com.obralix.videodownloader.pro.R;

public interface SourceConstants {
	Integer[] sourceIcons = {
			R.drawable.source_facebook,
			R.drawable.source_insta,
			R.drawable.source_dailymotion,
			R.drawable.source_veoh,
			R.drawable.source_liveleak,
			R.drawable.source_vimeo,
			R.drawable.source_twitter,
			R.drawable.source_tubidy,
			R.drawable.source_pinterest,
			R.drawable.source_tumblr,
			R.drawable.source_myspace,
			R.drawable.source_download
	};

	String[] sourceUrls = {
			"https://www.facebook.com",
			"https://www.instagram.com",
			"https://www.dailymotion.com",
			"https://www.veoh.com/",
			"https://www.liveleak.com",
			"https://www.vimeo.com",
			"https://www.twitter.com",
			"https://www.tubidy.mobi",
			"https://www.pinterest.com",
			"https://www.tumblr.com/",
			"https://www.myspace.com",
			"howtodownload"
	};

	int[] sourceNames = {
			R.string.facebook,
			R.string.instagram,
			R.string.dailymotion,
			R.string.veoh,
			R.string.liveleak,
			R.string.vimeo,
			R.string.twitter,
			R.string.tubidy,
			R.string.pinterest,
			R.string.tumblr,
			R.string.myspace,
			R.string.how_to_download,
	};

	/**
	 * A separate list whose first entry is a "custom_url" marker, followed by eight search engine
	 * home pages.
	 */
	String[] searchEngineUrls = {
			"custom_url", "https://www.google.com/",
			"https://www.ask.com/", "https://www.bing.com/",
			"https://www.yahoo.com", "https://www.startpage.com",
			"https://duckduckgo.com", "https://www.baidu.com/",
			"https://yandex.com/"
	};

}
