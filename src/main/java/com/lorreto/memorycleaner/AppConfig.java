/*
 * Fixed strings for the downloads folder name and the social and web pages the app links to.
 */
package com.lorreto.memorycleaner;

public class AppConfig {
	public static final String DOWNLOADS_DIR_NAME		=	"VCleaner";
	
	public static final String FB_URL					=	"https://www.facebook.com/exampleapppage";
	public static final String TWITTER_URL				=	"https://twitter.com/exampledeveloper";
	public static final String LINKEDIN_URL				=	"http://in.linkedin.com/pub/example-developer/";
	public static final String GPLUS_URL				=	"https://plus.google.com/u/0/000000000000000000000";
	public static final String WEB_SITE_URL				=	"http://developer.example/";
	
}
