/*
 * Collects the app and device details that AppStartAct passes to HttpClient.startApp and initApp.
 * Most getters fill their field on first read and cache it. Android version and model come from
 * Build, screen size from the Activity's display, and the rest from string resources through
 * getResource, which supplies a default when the resource is empty or no context is set. A setter
 * overrides the cached value, and setting null makes the next get read the source again. appid,
 * lastTime, lastCheckTime and uid are plain stored values.
 */
package com.dalroro.hzapp.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dalroro.hzapp.R;

public class AppInfoBean{
    private String appid;
    private String softwareName;
    private String softwareVersion;
    private String publishChannel;
    private String firmwareConfiguationVersion;
    private String androidVersion;
    private String builderNumber;
    private String kernelVersion;
    private String browserKernel;
    private String supportNetwork;
    private String mobileResolution;
    private int isTouch;
    private String mobileBrandModel;
    private String app_sn;
    private String lastTime;
    private String lastCheckTime;
    /**
     * Used only by getResource and getMobileResolution; when it is null, both fall back to their
     * defaults.
     */
    private Context context;
    private String uid="19682322";

    public AppInfoBean(Context context)
    {
	this.context = context;
    }

    /**
     * Build.VERSION.RELEASE is read once per instance and kept, like the other lazy fields.
     */
    public String getAndroidVersion()
    {
	if (androidVersion == null)
	    androidVersion = Build.VERSION.RELEASE;
	return androidVersion;
    }

    public void setAndroidVersion(String androidVersion)
    {
	this.androidVersion = androidVersion;
    }

    public String getKernelVersion()
    {
	// The default here is an empty string, so an empty resource is cached as "" and not read
	// again.
	if (kernelVersion == null)
	    kernelVersion = getResource(R.string.kernelVersion, "");
	return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion)
    {
	this.kernelVersion = kernelVersion;
    }

    public String getBuilderNumber()
    {
	if (builderNumber == null)
	    builderNumber = getResource(R.string.builderNumber, "");
	return builderNumber;
    }

    public void setBuilderNumber(String builderNumber)
    {
	this.builderNumber = builderNumber;
    }

    public String getFirmwareConfiguationVersion()
    {
	if (firmwareConfiguationVersion == null)
	    firmwareConfiguationVersion = getResource(R.string.firmwareConfiguationVersion, "");
	return firmwareConfiguationVersion;
    }

    public void setFirmwareConfiguationVersion(String firmwareConfiguationVersion)
    {
	this.firmwareConfiguationVersion = firmwareConfiguationVersion;
    }

    public String getSupportNetwork()
    {
	if (supportNetwork == null)
	    supportNetwork = getResource(R.string.supportNetwork, "");
	return supportNetwork;
    }

    public void setSupportNetwork(String supportNetwork)
    {
	this.supportNetwork = supportNetwork;
    }

    public String getBrowserKernel()
    {
	if (browserKernel == null)
	    browserKernel = getResource(R.string.browserKernel, "");
	return browserKernel;
    }

    public void setBrowserKernel(String browserKernel)
    {
	this.browserKernel = browserKernel;
    }

    /**
     * lastCheckTime and lastTime have no source and stay null until set.
     */
    public String getLastCheckTime()
    {
	return lastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime)
    {
	this.lastCheckTime = lastCheckTime;
    }

    public void setContext(Context context)
    {
	this.context = context;
    }

    public String getAppid()
    {
	return appid;
    }

    public void setAppid(String appid)
    {
	this.appid = appid;
    }

    public String getSoftwareName()
    {
	if (softwareName == null)
	{
	    softwareName = this.getResource(R.string.softwareName,"百年网商(Android版)");
	}
	return softwareName;
    }

    public void setSoftwareName(String SoftwareName)
    {
	this.softwareName = SoftwareName;
    }

    public String getSoftwareVersion()
    {
	if (softwareVersion == null)
	    softwareVersion = this.getResource(R.string.softwareVersion,"0.5");
	return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion)
    {
	this.softwareVersion = softwareVersion;
    }

    public String getPublishChannel()
    {
	if (publishChannel == null)
	    publishChannel = this.getResource(R.string.publishChannel,"www.publisher.example");
	return publishChannel;
    }

    public void setPublishChannel(String publishChannel)
    {
	this.publishChannel = publishChannel;
    }

    public String getMobileBrandModel()
    {
	if (mobileBrandModel == null)
	    mobileBrandModel = Build.MODEL;
	return mobileBrandModel;
    }

    public void setMobileBrandModel(String mobileBrandModel)
    {
	this.mobileBrandModel = mobileBrandModel;
    }

    public String getLastTime()
    {
	return lastTime;
    }

    public void setLastTime(String lastTime)
    {
	this.lastTime = lastTime;
    }

    public String getMobileResolution()
    {
	if (mobileResolution == null)
	{
	    // Only an Activity gives window metrics here; any other context, or null, falls back to
	    // the resource and then to "320*240".
	    if (context != null && context instanceof Activity)
	    {
		Activity activity = (Activity) context;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		// Height comes first: a screen 480 wide and 800 tall gives "800*480".
		mobileResolution = screenHeight + "*" + screenWidth;
	    }
	    else
		mobileResolution = this.getResource(R.string.mobileResolution,"320*240");
	}
	return mobileResolution;
    }

    public void setMobileResolution(String mobileResolution)
    {
	this.mobileResolution = mobileResolution;
    }

    public int getIsTouch()
    {
	// Zero doubles as unset, so setIsTouch(0) still reads back as 1, while other values pass
	// through.
	if (isTouch == 0)
	    isTouch = 1;
	return isTouch;
    }

    public void setIsTouch(int isTouch)
    {
	this.isTouch = isTouch;
    }

    public String getApp_sn()
    {
	if (app_sn == null)
	    app_sn = this.getResource(R.string.app_sn,"YOUR_APP_SN");
	return app_sn;
    }

    public void setApp_sn(String appSn)
    {
	this.app_sn = appSn;
    }
    
    /**
     * Returns the resource text, or def_value when there is no context or the text is empty; for
     * example, an empty softwareVersion resource yields "0.5".
     */
    private String getResource(int id,String def_value){
	String res = null;
	if(context!=null){
	    res = context.getResources().getString(id);
	}
	if(res==null||res.equals("")){
	    res = def_value;
	}
	return res;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

   
}
