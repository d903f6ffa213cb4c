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
	// Holds the path of the installed package file, not the package name; getPackage returns this
	// once onCreate has run.
	PACKAGENAME = getPackageResourcePath();
	// 处理未捕获的异常
	CrashHandler crashHandler = CrashHandler.getInstance();
	// 注册crashHandler
	crashHandler.init(getApplicationContext());
	// 发送以前没发送的报告(可选)
	crashHandler.sendPreviousReportsToServer();
    }

    public static String getPackage()
    {
	// The Java package name of this class is used only when onCreate has not run yet.
	if (PACKAGENAME == null)
	{
	    PACKAGENAME = MyApplication.class.getPackage().getName();
	}
	LogCat.i("MyApplication", "packageName:" + PACKAGENAME);
	return PACKAGENAME;
    }

    public static MyApplication getInstance()
    {
	if (application == null)
	{
	    application = new MyApplication();
	}
	return application;
    }

}
