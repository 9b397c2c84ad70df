/*
 * Gets one high-accuracy location fix from the AMap client and broadcasts it, within this app
 * only, as ACTION_GotLocation. onCreate connects the reverse-geocoder and the location client to
 * this service, starts locating and starts a 60-second watchdog thread. onLocationChanged fills
 * the shared intent field from a successful fix and starts an asynchronous reverse-geocode.
 * onRegeocodeSearched then adds the English city to that same intent and sends it. The broadcast
 * is therefore sent only after both callbacks, in that order.
 */
package com.renrito.cc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.renrito.logutils.VEABuddyLogger;

/**
 * 获取位置信息
 */
public class LocationService extends Service implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {


    /**
     * Each key is prefixed with the fully qualified class name so it stays distinct from keys
     * defined elsewhere.
     */
    public static final String ACTION_GotLocation = LocationService.class.getName() + ".ACTION_GotLocation";
    public static final String Extra_Lat = LocationService.class.getName() + ".Extra_Lat";
    public static final String Extra_Lng = LocationService.class.getName() + ".Extra_Lng";
    public static final String Extra_City = LocationService.class.getName() + ".Extra_City";
    public static final String Extra_Address = LocationService.class.getName() + ".Extra_Address";
    public static final String Extra_Address_En = LocationService.class.getName() + ".Extra_Address_En";
    private GeocodeSearch geocodeSearch;
    /**
     * Assigned only on a successful fix. That is also the only path that starts the
     * reverse-geocode whose callback completes and sends this intent.
     */
    private Intent intent;


    /**
     * Returns null, so the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }



    String tagString = "LocationService";

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(tagString,"onDestroy");
        //销毁定位客户端，同时销毁本地定位服务。
        mLocationClient.onDestroy();
    }

    private AMapLocationClient mLocationClient = null;
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化定位

        //设置请求语言为英文
        ServiceSettings.getInstance().setLanguage("en");

        // English was requested on the shared ServiceSettings just above, which is why the city
        // read in onRegeocodeSearched is stored under Extra_Address_En.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);

        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // After 60 000 ms this thread stops the service unless onLocationChanged has already set
        // destroyFlag, so a service that never gets a fix does not keep running. An interrupt only
        // cuts the wait short, and the check still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 60s后, 强制停止位置监听服务
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!destroyFlag){
                    stopSelf();
                }
            }
        }).start();
    }

    /**
     * Set by onLocationChanged just before it stops the service, and read by the watchdog thread
     * so that it skips a second stopSelf.
     */
    boolean destroyFlag = false;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        Log.e(tagString,""+amapLocation);

        // A null location or a non-zero error code skips the broadcast entirely, and the service
        // still stops below with nothing sent.
        if (amapLocation != null) {

            if (amapLocation.getErrorCode() == 0) {

                //获取纬度
                double geoLat = amapLocation.getLatitude();
                //获取经度
                double geoLng = amapLocation.getLongitude();
                String citycode = amapLocation.getCityCode();
                String cityname = amapLocation.getCity();


                Log.e(tagString,"  geoLat:"+geoLat + "  geoLng:"+geoLng + " city:"  + amapLocation.getCity() + " 区:" + amapLocation.getDistrict() + "  address:" + amapLocation.getAddress());
                VEABuddyLogger.getInstance().debug("gddt","geoLat:"+geoLat + "  geoLng:"+geoLng + " city:" + amapLocation.getCity() + " 区:" + amapLocation.getDistrict() + "  address:" + amapLocation.getAddress() + "城市" + cityname+"城市代码"+citycode);
                intent = new Intent(ACTION_GotLocation);
                intent.putExtra(Extra_City,amapLocation.getCity());
                intent.putExtra(Extra_Lat,geoLat);
                intent.putExtra(Extra_Lng,geoLng);
                // The city and district are joined with no separator, for example city "A" and
                // district "B" give "AB".
                intent.putExtra(Extra_Address,amapLocation.getCity() + amapLocation.getDistrict());


                //在发送广播前,首先逆地址解析, 包含英文地址


                LatLonPoint lat = new LatLonPoint(geoLat, geoLng);
                RegeocodeQuery query1 = new RegeocodeQuery(lat, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原坐标系
                //异步查询
                geocodeSearch.getFromLocationAsyn(query1);


            }
        }

        // Runs after every callback, successful or not, right after the reverse-geocode has been
        // started.
        destroyFlag = true;
        stopSelf();

        }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // This class never requests forward geocoding, so this callback only logs.
        VEABuddyLogger.getInstance().debug("解析结果","这是什么"+geocodeResult.toString()+"asda"+geocodeResult.getGeocodeQuery().getCity());
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        VEABuddyLogger.getInstance().debug("解析结果","返回值代码"+i);
        String en_city = null;
        // The result code i is not checked. A missing reply or address leaves en_city null, and
        // the broadcast still goes out with a null English extra.
        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            en_city = regeocodeResult.getRegeocodeAddress().getCity();
        }

        VEABuddyLogger.getInstance().debug("解析结果","这是什么1"+en_city);
        intent.putExtra(Extra_Address_En,en_city);
        // The package restriction keeps this broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }
}
