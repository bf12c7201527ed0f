/*
 * Stores ad unit IDs and interstitial counters in the private SharedPreferences file "ads_prefs"
 * and refreshes them from a remote server. Each static get/set pair reads or commits one key.
 * String getters fall back to the placeholder constants, and count getters fall back to the
 * mutable static defaults. An instance registers a connectivity receiver when it is constructed.
 * When a change broadcast arrives while a network is up and no refresh has yet succeeded, it posts
 * the package name, parses the JSON reply and writes every ID. cleanUp unregisters that receiver
 * and drops the context.
 */
package com.lorreto.memorycleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsProvider {
	
	/**
	 * Fallback that both interstitial getters return when no ID has been stored yet.
	 */
	public static final String INTERSTITIAL_ADS_ID 		=	"YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * Fallback that all six banner getters return when their key is absent.
	 */
	public static final String ADMOB_ADS_ID 	 		=	"YOUR_BANNER_AD_UNIT_ID";
	/**
	 * Default endpoint for parseSetId; the system property vcleaner.ads.url replaces it when set.
	 */
	public static final String ADS_URL					=	"http://adserver.example/admob_apps_ids/get_admob_id.php"; 
	
	
	/**
	 * Preference keys for the six banner IDs; each setter and its getter use the same key.
	 */
	private static final String ADS_BANNER1	 			= 	"banner1";
	private static final String ADS_BANNER2	 			= 	"banner2";
	private static final String ADS_BANNER3	 			= 	"banner3";
	private static final String ADS_BANNER4	 			= 	"banner4";
	private static final String ADS_BANNER5	 			= 	"banner5";
	private static final String ADS_BANNER6	 			= 	"banner6";

	/**
	 * Interstitial Ads Attributes IDs
	 */
	private static final String ADS_INTERSTITIAL1	 	= 	"interstitial1";
	private static final String ADS_INTERSTITIAL2	 	= 	"interstitial2";
	/**
	 * Keys for the two app counters; their getters default to 1 when nothing is stored.
	 */
	private static final String ADS_INTERSTITIAL1_APP_COUNTER	 	= 	"interstitial1_app_counter"; 
	private static final String ADS_INTERSTITIAL2_APP_COUNTER	 	= 	"interstitial2_app_counter"; 
	/**
	 * Keys for the two interstitial counts; their getters default to the static fields below.
	 */
	private static final String ADS_INTERSTITIAL1_COUNT	 			= 	"interstitial1_count"; 
	private static final String ADS_INTERSTITIAL2_COUNT	 			= 	"interstitial2_count";
	private static final String ADS_PREFS				=	"ads_prefs";
	
	/**
	 * Not final, because parseSetId overwrites both from the server reply. A later
	 * getInterstitial1Count with nothing stored then returns the new value, but the value lives
	 * only in memory and is back to 5 and 2 when the class is loaded again.
	 */
	public static int DEFAULT_ADS_INTERSTITIAL1_COUNT	= 5; 
	public static int DEFAULT_ADS_INTERSTITIAL2_COUNT	= 2;
	
	/**
	 * commit writes synchronously and blocks the calling thread until the value is stored; its
	 * boolean result is ignored.
	 */
	public static void setInterstitial1AppCounter(Context context, int position){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putInt(ADS_INTERSTITIAL1_APP_COUNTER, position);
		prefEditor.commit();
	}
	
	/**
	 * The initial 1 only serves as the default when the key was never written.
	 */
	public static int getInterstitial1AppCounter(Context context){
		int pos = 1;
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		pos = prefs.getInt(ADS_INTERSTITIAL1_APP_COUNTER, pos);
		return pos;
	}
	
	public static void setInterstitial2AppCounter(Context context, int position){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putInt(ADS_INTERSTITIAL2_APP_COUNTER, position);
		prefEditor.commit();
	}
	
	public static int getInterstitial2AppCounter(Context context){
		int pos = 1;
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		pos = prefs.getInt(ADS_INTERSTITIAL2_APP_COUNTER, pos);
		return pos;
	}
	
	public static void setInterstitial1Count(Context context, int position){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putInt(ADS_INTERSTITIAL1_COUNT, position);
		prefEditor.commit();
	}
	
	/**
	 * Reads the static default at call time, so the result follows any value parseSetId has set.
	 */
	public static int getInterstitial1Count(Context context){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(ADS_INTERSTITIAL1_COUNT, DEFAULT_ADS_INTERSTITIAL1_COUNT);
	}
	
	
	public static void setInterstitial2Count(Context context, int position){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putInt(ADS_INTERSTITIAL2_COUNT, position);
		prefEditor.commit();
	}
	
	public static int getInterstitial2Count(Context context){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(ADS_INTERSTITIAL2_COUNT, DEFAULT_ADS_INTERSTITIAL2_COUNT);
	}
	
	public static void setInterstitialId2(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_INTERSTITIAL2, adsId);
		prefEditor.commit();
	}
	
	/**
	 * Returns the stored ID, or INTERSTITIAL_ADS_ID if none was ever committed.
	 */
	public static String getInterstitialId2(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_INTERSTITIAL2, INTERSTITIAL_ADS_ID);
	}
	
	public static void setInterstitialId1(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_INTERSTITIAL1, adsId);
		prefEditor.commit();
	}
	
	public static String getInterstitialId1(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_INTERSTITIAL1, INTERSTITIAL_ADS_ID);
	}
	
	public static void setBannerId1(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER1, adsId);
		prefEditor.commit();
	}
	
	/**
	 * Same pattern for all banners: the stored value, or ADMOB_ADS_ID as the fallback.
	 */
	public static String getBannerId1(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER1, ADMOB_ADS_ID);
	}
	
	public static void setBannerId2(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER2, adsId);
		prefEditor.commit();
	}
	
	public static String getBannerId2(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER2, ADMOB_ADS_ID);
	}
	
	public static void setBannerId3(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER3, adsId);
		prefEditor.commit();
	}
	
	public static String getBannerId3(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER3, ADMOB_ADS_ID);
	}
	
	public static void setBannerId4(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER4, adsId);
		prefEditor.commit();
	}
	
	public static String getBannerId4(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER4, ADMOB_ADS_ID);
	}
	
	public static void setBannerId5(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER5, adsId);
		prefEditor.commit();
	}
	
	public static String getBannerId5(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER5, ADMOB_ADS_ID);
	}
	
	public static void setBannerId6(Context context, String adsId){
		SharedPreferences prefs 			= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor	=	prefs.edit();
		prefEditor.putString(ADS_BANNER6, adsId);
		prefEditor.commit();
	}
	
	public static String getBannerId6(Context context){
		SharedPreferences prefs 	= 	context.getSharedPreferences(ADS_PREFS, Context.MODE_PRIVATE);
		return prefs.getString(ADS_BANNER6, ADMOB_ADS_ID);
	}
	
	/**
	 * Used by the setters in parseSetId and by the receiver; cleanUp sets it to null.
	 */
	private Context mContext				= 	null;
	private ActionBrodcastListener 			actionBroadcastReceiver = null;
	public static final String ACTION_CONNECTIVITY_UPDATE = "android.net.conn.CONNECTIVITY_CHANGE";
	/**
	 * Stays false until a reply has been fully parsed and stored, so every connectivity broadcast
	 * retries until one succeeds.
	 */
	private boolean isUpdated;

	/**
	 * The receiver stays registered against this context until cleanUp is called.
	 */
	public AdsProvider(Context context){
		mContext = context;
		actionBroadcastReceiver = new ActionBrodcastListener();
		mContext.registerReceiver(actionBroadcastReceiver, new IntentFilter(ACTION_CONNECTIVITY_UPDATE));
	}
	
	/**
	 * Sent both as the value of "tag" and as the name of the second field, so the form body is
	 * tag=package&package=<name>.
	 */
	private static String id_tag = "package";
	public void parseSetId(String package_name) {
		try {
			// permitAll lifts StrictMode's network-on-this-thread penalty, so the blocking HTTP
			// call can run on the caller's thread. For the receiver, that is the main thread.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tag", id_tag));
			params.add(new BasicNameValuePair(id_tag, package_name));
			JSONObject json = getJSONFromUrl(System.getProperty("vcleaner.ads.url", ADS_URL), params);
			// json is null when the request or every parse attempt fails; then nothing is stored
			// and isUpdated stays false.
			if (json != null) {
				// Only the first element of admob_detail is used. A missing key throws
				// JSONException part way through, and any setters already called have committed
				// their values.
				JSONArray jarr = json.getJSONArray("admob_detail");
				JSONObject innerObj = jarr.getJSONObject(0);
				setBannerId1(mContext, innerObj.getString("banner_id1"));
				setBannerId2(mContext, innerObj.getString("banner_id2"));
				setBannerId3(mContext, innerObj.getString("banner_id3"));
				setBannerId4(mContext, innerObj.getString("banner_id4"));
				setBannerId5(mContext, innerObj.getString("banner_id5"));
				setBannerId6(mContext, innerObj.getString("banner_id6"));
				setInterstitialId1(mContext, innerObj.getString("interistitial1"));
				setInterstitialId2(mContext, innerObj.getString("interistitial2"));
				// The counts arrive as strings. If parseInt fails, the generic catch handles it,
				// so the IDs are stored but isUpdated stays false.
				DEFAULT_ADS_INTERSTITIAL1_COUNT = Integer.parseInt(innerObj.getString("interistitial1_count"));
				DEFAULT_ADS_INTERSTITIAL2_COUNT = Integer.parseInt(innerObj.getString("interistitial2_count"));
				isUpdated = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the parameters form-encoded, reads the body as UTF-8 line by line, and then tries
	 * several ways to parse it, returning null if all fail.
	 */
	private JSONObject getJSONFromUrl(String url, List<NameValuePair> parm) {

		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		// Making HTTP request
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(parm));

			// Request errors are only printed, which leaves is null.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// If is is null, this constructor throws, the catch below swallows it, and json stays
			// "". Every parse attempt then fails and the method returns null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so the text always ends with a newline.
				sb.append(line + "\n");
			}
			is.close();
			reader.close();
			json = sb.toString();
		} catch (Exception e) {
			try {
				is.close();
			} catch (Exception closeFailed) {
			}
		}

		try {
			jObj = new JSONObject(json);
		} catch (Exception e) {
			// try parse the string to a JSON object
			try {
				// Fallbacks for text around the object. A reply of ok{"a":1}x fails the first
				// parse, then parses {"a":1} taken from the first "{" to the last "}". With no
				// "{", indexOf gives -1, substring throws, and the next tries drop 1, 2 or 3
				// leading characters.
				jObj = new JSONObject(json.substring(json.indexOf("{"),
						json.lastIndexOf("}") + 1));
			} catch (Exception e1) {
				try {
					jObj = new JSONObject(json.substring(1));
				} catch (Exception e2) {
					try {
						jObj = new JSONObject(json.substring(2));
					} catch (Exception e3) {
						try {
							jObj = new JSONObject(json.substring(3));
						} catch (Exception e4) {
						}
					}
				}
			}

		}

		return jObj;
	}
	
	/**
	 * Inner class, so it reads the outer mContext and isUpdated directly.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_CONNECTIVITY_UPDATE.equals(intent.getAction())) {
				// The !isUpdated check ends refreshing after the first success; later connectivity
				// changes do nothing.
				if (isNetworkAvailable(mContext) && !isUpdated) {
					String pkgName = mContext.getPackageName();
					parseSetId(pkgName);
				}
			}
		}
	}
	
	/**
	 * Returns true when context is null; otherwise true only if the active network is connected or
	 * connecting.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean status = true;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				status = true;
			} else {
				status = false;
			}
		}
		return status;
	}
	
	/**
	 * A second call does nothing because mContext is already null.
	 */
	public void cleanUp(){
		if(mContext != null){
			if (actionBroadcastReceiver != null) {
				mContext.unregisterReceiver(actionBroadcastReceiver);
				actionBroadcastReceiver = null;
			}
			mContext = null;
		}
	}
	
}
