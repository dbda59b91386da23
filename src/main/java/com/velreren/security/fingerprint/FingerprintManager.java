/*
 * Resolves the dfp and dim values through layered lookups: the in-memory FingerprintState first,
 * then FingerPrintStorage prefs, then a stored file, returning "" instead of null. When dim is
 * missing, getDim queues generateDfp on ExecutorHolder, which builds a value with DfpCollector,
 * encodes it and writes it to the same prefs key and file that getDim reads. When dfp is missing,
 * getDfpOrRequest starts a DfpRequestThread that hands the callback to DfpRequester. getDeviceInfo
 * joins both values with an HMAC signature and caches the result in FingerprintState.config.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.exception.FingerprintException;
import com.velreren.security.fingerprint.wrapper.log.LogHelper;
import com.velreren.security.fingerprint.wrapper.executor.ExecutorHolder;
import com.velreren.security.fingerprint.request.Callback2;
import com.velreren.security.fingerprint.request.DfpCollector;
import com.velreren.security.fingerprint.request.DfpRequester;
import com.velreren.security.fingerprint.storage.FingerPrintStorage;
import com.velreren.security.fingerprint.util.ByteCodec;
import com.velreren.security.fingerprint.util.FingerPrintUtils;
import com.velreren.security.fingerprint.util.FingerprintState;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintManager {
	/**
	 * INSTANCE is built when ManagerHolder is first initialized, on the first getInstance call,
	 * and JVM class initialization builds it once.
	 */
	private static class ManagerHolder{
		static FingerprintManager INSTANCE = new FingerprintManager();
	}

	private FingerprintManager() {
	   
	}
	
	/**
	 * A new thread is started on each getDfpOrRequest call that finds dfp empty, so concurrent
	 * callers each start their own request.
	 */
	private class DfpRequestThread extends Thread {
		private Context context;
		private Callback2<String> callback;

		public DfpRequestThread(Context context,Callback2<String> callback){
			super("RequestDFPThread");
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void run() {
			new DfpRequester().requestFingerPrint(context,callback);
		}

	}
	public static FingerprintManager getInstance() {
		return ManagerHolder.INSTANCE;
	}
	
	private void prefetchDfp(Context context){
		 ExecutorHolder.execute(new PrefetchTask(context));
	}
	
	private static class PrefetchTask implements Runnable{
		Context context;

		private PrefetchTask(Context context){
			// Keeps the application context, so a task queued from an Activity holds no reference
			// to that Activity.
			this.context = context.getApplicationContext();
		}
		@Override
		public void run() {
			generateDfp(context,false);
		}
	}
	
	/**
	 * collector.setEnabled receives isNewDevice; with false the encoded value is persisted to
	 * prefs and file for getDim, and with true it is only returned.
	 */
	private  static String generateDfp(Context context,boolean isNewDevice){
		DfpCollector collector = new DfpCollector(context);
		collector.setEnabled(isNewDevice);
		// buildDfp output is turned into bytes with the default charset, encoded with the
		// Base64.NO_WRAP flag and turned back into a String.
		String fp = new String(ByteCodec.encode(collector.buildDfp(isNewDevice).getBytes(), Base64.NO_WRAP));
		FingerPrintStorage storage = new FingerPrintStorage(context);
		if(!isNewDevice){
			storage.setDevEnvInfo(fp);
			storage.writeDevEnvFile(fp);
		}
		return fp;
	}
	
	/**
	 * 1.先从内存读取dim
	 * 2.从sp或file中读取
	 * 3.延迟生成dim
	 * 
	 *
	 */
	public String getDim(Context context){
		String dim = FingerprintState.getDeviceKey();
		if(!FingerPrintUtils.isNullOrEmpty(dim)){
			return dim;
		}
		FingerPrintStorage storage = new FingerPrintStorage(context);
		dim = storage.getDevEnvInfo();
		// Only null falls back to the file; an empty prefs value skips the file but still triggers
		// the prefetch below.
		if(dim == null){
			dim = storage.readDevEnvFile();
		}
		if(TextUtils.isEmpty(dim)){
			// The prefetch is asynchronous, so this call still returns "" and a later call reads
			// the generated value from storage.
			prefetchDfp(context);
		}
		return dim == null ?  "" : dim;
	}
	
	public String getDfp(Context context)  {
		String dfp = FingerprintState.getFingerprint();
		if(!FingerPrintUtils.isNullOrEmpty(dfp)){
			return dfp;
		}
		try{
			// If the prefs read throws, the file is not tried and "" is returned.
			dfp = readStoredDfp(context);
			if(TextUtils.isEmpty(dfp)){
				dfp = readBackupDfp(context);
			}
		}catch(FingerprintException fe){
			LogHelper.log("FingerPrintManager : ", fe);
		}
		return dfp == null ?  "" : dfp;
	}

	private String readStoredDfp(Context context) throws FingerprintException{
		return new FingerPrintStorage(context).readFingerPrintFromPrefs();
	}
	
	private String readBackupDfp(Context context) throws FingerprintException{
		return new FingerPrintStorage(context).readFingerPrintFile();
	}
	
	public String getDfpOrRequest(Context context,Callback2<String> callback) {
		// The first call records the application context; later calls leave it unchanged.
		if(FingerprintContext.appContext == null){
			FingerprintContext.appContext = context.getApplicationContext();
		}
		String df = getDfp(context);
		if(TextUtils.isEmpty(df)){
			// Returns "" at once; the caller gets the value only through the callback passed to
			// DfpRequester.
			requestDfpAsync(context,callback);
			return "";
		}else{
			if(callback != null){
				callback.onSuccess(df);
			}
			return df;
		}
	}

	private void requestDfpAsync(Context context, Callback2<String> callback) {
		new DfpRequestThread(context,callback).start();
	}
	
    /**
     * Always calls generateDfp; no cached or stored value is consulted first.
     */
    public String getOrGenerateDfp(Context context, boolean isNewDevice) {
        return generateDfp(context, isNewDevice);
    }
	
	public String getSavedDfp(Context context){
		String dfp = FingerprintState.getFingerprint();
		if(!FingerPrintUtils.isNullOrEmpty(dfp)){
			return dfp;
		}
		FingerPrintStorage storage = new FingerPrintStorage(context);
		
		try{
			dfp = storage.readFingerPrintFromPrefs();
			return dfp == null ? "" : dfp;
		}catch(FingerprintException e){
			// A thrown FingerprintException is logged and also yields "".
			LogHelper.log("FingerPrintManager : ", e);
		}
		return "";
	}
	
	public JSONObject getDeviceInfo(Context context){
		// Later calls return this same object, so a caller's edits to it are seen by every later
		// caller.
		if(FingerprintState.config != null){
			return FingerprintState.config;
		}
		JSONObject deviceInfo = new JSONObject();
		try{
			String DFP = this.getDfp(context);
			String dim = this.getDim(context);
			String Plat = "ANDROID";
			String ver = "6.0";
			// The input is a plain concatenation, e.g. dfp "ab" and dim "cd" give
			// "abcdANDROID6.0".
			String sig = FingerPrintUtils.hmacSha1(DFP + dim + Plat + ver);
			deviceInfo.put("dfp", DFP);
			deviceInfo.put("dim", dim);
			deviceInfo.put("ver", ver);
			deviceInfo.put("plat", Plat);
			deviceInfo.put("sig",sig);
			
		} catch (JSONException e) {
			LogHelper.log("FingerPrintManager : ", e);
		}
		// Cached for the process only once dfp and dim are both non-empty, so later calls pick up
		// the stored values.
		if(!TextUtils.isEmpty(deviceInfo.optString("dfp")) && !TextUtils.isEmpty(deviceInfo.optString("dim"))){
			FingerprintState.config = deviceInfo;
		}
		return deviceInfo;
	}
}
