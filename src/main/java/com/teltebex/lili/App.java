/*
 * Sets up the app-wide services when the process starts: shared AppData, JPush, the Baidu map SDK,
 * WeChat registration and the image loader. It also provides a shared Volley queue that is created
 * on first use. Every connection that queue opens goes through serverUrl. When the lili.server
 * system property is set, serverUrl swaps the two hard-coded server prefixes for that value.
 * getAppData returns null until onCreate has run.
 */
package com.teltebex.lili;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.teltebex.lili.config.AppData;
import com.teltebex.lili.constants.ImgOption;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class App extends AppBase {
    private static AppData mAppData;
	private RequestQueue mRequestQueue;

    /**
     * Created while the App instance is being constructed, so before onCreate; the app id is
     * registered on it in onCreate.
     */
    public final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    
	@Override
	public void onCreate() {
		super.onCreate();

		mAppData = AppData.init(this);
		
        JPushInterface.setDebugMode(false); 
        JPushInterface.init(this);  
        
        SDKInitializer.initialize(this);
        
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        ImageLoader.getInstance().init(
                ImgOption.getImageLoaderConfiguration(getApplicationContext()));
	}
	
    public static synchronized AppData getAppData() { 
        return mAppData;
    }
    
    //获取RequestQueue 
    public synchronized RequestQueue getRequestQueue() {
    	// On the first call the queue is built, and later calls reuse it; synchronized keeps two
    	// threads from each building one.
    	if (mRequestQueue == null)
                mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        // Every request URL is rewritten here, so the server override covers all
                        // traffic sent through this queue.
                        return super.createConnection(new URL(serverUrl(url.toString())));
                    }
                });
        return mRequestQueue;
    }

    /**
     * 系统属性lili.server设置时，把代码中的两个服务器地址改写到它
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("lili.server");
        // An unset or empty property leaves the URL as it is; otherwise a URL that starts with
        // either prefix has that prefix swapped, and any other URL passes through unchanged.
        if (server == null || server.length() == 0) {
            return url;
        }
        return url.replace("http://203.0.113.10:6666", server).replace("http://203.0.113.1:6666", server);
    }
    
}
