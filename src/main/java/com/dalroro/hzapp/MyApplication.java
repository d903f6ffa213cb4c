/*
 * Application subclass that stores itself and its package name in static fields during onCreate,
 * then installs CrashHandler and asks it to send earlier reports.
 */
package com.dalroro.hzapp;

import android.app.Application;

import com.dalroro.android.common.utils.CrashHandler;
import com.dalroro.android.common.utils.LogCat;

public class MyApplication extends Application
{
    private static MyApplication application;
    private static String PACKAGENAME;

    @Override
    public void onCreate()
    {
	super.onCreate();
	application = this;
	PACKAGENAME = getPackageName();
	// 处理未捕获的异常
	CrashHandler crashHandler = CrashHandler.getInstance();
	// 注册crashHandler
	crashHandler.init(getApplicationContext());
	// 发送以前没发送的报告(可选)
	crashHandler.sendPreviousReportsToServer();
    }

    public static String getPackage()
    {
	// Before onCreate has run, the Java package name of this class stands in.
	if (PACKAGENAME == null)
	{
	    PACKAGENAME = MyApplication.class.getPackage().getName();
	}
	LogCat.i("MyApplication", "packageName:" + PACKAGENAME);
	return PACKAGENAME;
    }

    /**
     * Returns the instance stored by onCreate once it has run.
     */
    public static MyApplication getInstance()
    {
	if (application == null)
	{
	    application = new MyApplication();
	}
	return application;
    }

}
