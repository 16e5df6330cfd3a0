/*
 * Runs one HTTP GET in the background. fetch builds a query string from the constructor's id and
 * the execute arguments, then reads the whole response into result. onPostExecute passes fetch's
 * null return to the empty onResult hook, which a subclass can override to read result.
 */
package com.aldatix.supercalc;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * サーバーからのデータ取得処理タスクです。
 */
public class ServerRequestTask extends AsyncTask<String, Integer, Long> {

	/**
	 * リクエストのパラメータとして指定するユーザーID
	 */
	private String query;
	
	/**
	 *　コンストラクター
	 * @param query ユーザーID
	 */
	public ServerRequestTask(String query){
		this.query=query;
	}
	
	/**
	 * サーバーからの結果を格納します。
	 */
	public String result;

	
	/**
	 * サーバーから情報を取得します。
	 * 
	 * @param params 実行時パラメータ
	 * @return 未使用
	 */
	protected Long fetch(String... params) {
		try {
			
			String uri="";
			
			// Branch order matters: "ratebtn" needs four arguments and "ratecancel" two. Any other
			// action with four or more sends params[3] as view and skips params[2], and one with
			// three sends params[2] as nw.
			if(params.length>=4 && params[0].equals("ratebtn")){
				uri+="?uid="+enc(query)+"&act="+enc(params[0])+"&ver="+enc(params[1])
					+ "&btn="+enc(params[2])+"&cb="+enc(params[3]);
			} else if(params.length>=2 && params[0].equals("ratecancel")){
				uri+="?uid="+enc(query)+"&act="+enc(params[0])+"&ver="+enc(params[1]);
			} else if(params.length>=4){
				uri+="?uid="+enc(query)+"&act="+enc(params[0])+"&ver="+enc(params[1])+"&view="+enc(params[3]);
			} else if(params.length>=3) {
				uri+="?uid="+enc(query)+"&act="+enc(params[0])+"&nw="+enc(params[2])+"&ver="+enc(params[1]);
			}else{
				uri+="?uid="+enc(query)+"&act="+enc(params[0])+"&ver="+enc(params[1]);
			}
			
			URL url = new URL("http://www.calc-vendor.example/sc/rt/googleplay/choudentaku/common/" + uri );
			InputStream is = url.openConnection().getInputStream();
			String response = new String();
			byte[] buf = new byte[1024];
			int len;
			// 結果を取得します。
			while( (len = is.read(buf)) > 0 ){
				response += new String(buf, 0, len);
			}
			is.close();

			// Set only when the whole read succeeds; any exception leaves result as it was.
			result = response;
		} catch (Exception e) {
		}
		return null;
	}

	private static String enc(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null argument into the text "null" before UTF-8 URL encoding.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	protected void onResult(Long result) {
	}

	@Override
	protected Long doInBackground(String... params) {
		return fetch(params);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Long result) {
		onResult(result);
	}
}
