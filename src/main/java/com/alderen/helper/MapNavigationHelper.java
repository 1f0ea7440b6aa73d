/*
 * Builds map direction requests and reads the device's position. getCurrLocation starts periodic
 * updates on the best provider through a do-nothing listener, then, when the fine-location
 * permission allows, takes the most accurate last known fix across enabled providers via
 * getLastKnownLocation. getDirectionIntent turns a current position and a destination into a
 * directions address and opens it with a view intent, falling back to 0,0 as the origin when no
 * position is known.
 */
package com.alderen.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.alderen.MainActivity;

import java.util.List;

public class MapNavigationHelper {

    /**
     * True on API level 23 and above, where location permission is granted at run time.
     */
    public static boolean checkIfMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static void getDirectionIntent(Activity activity, LatLng currLocation, LatLng schoolLocation) {
        if(currLocation!=null) {
            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getDirectionsURL(currLocation, schoolLocation))));
        }else{
            // Without a fix the user is told so, and directions still open with latitude 0,
            // longitude 0 as the start point.
            Toast.makeText(MainActivity.getInstance(),"Cannot Get Current Location",Toast.LENGTH_LONG).show();
            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(getDirectionsURL(new LatLng(0.0,0.0), schoolLocation))));
        }
    }

    public static String getDirectionsURL(LatLng origin,LatLng destination){
        // Origin (1.5, 2.0) and destination (3.25, 4.0) give the query
        // saddr=1.5,2.0&daddr=3.25,4.0; values are neither encoded nor rounded.
        String url = "http://maps.google.com/maps?saddr=" + origin.latitude + "," + origin.longitude + "&daddr=" +
                Double.toString(destination.latitude) + "," + Double.toString(destination.longitude);
        return url;
    }

    // No-op listener, only used to keep location updates coming in
    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public static LatLng getCurrLocation(Context context){
        Location location = null;

        //REQUEST LOCATION
        LocationManager mLocationManager = (LocationManager)MainActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Passing false lets the choice include disabled providers; updates are requested every
        // 2000 ms or 1 m of movement and go only to the empty listener.
        String provider = mLocationManager.getBestProvider(new Criteria(), false);
        mLocationManager.requestLocationUpdates(provider, 2000, 1, locationListener);

        //GET LAST KNOWN LOCATION
        if(BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                location = getLastKnownLocation(context);
            }
        }else{
            location = getLastKnownLocation(context);
        }

        // Null when permission is missing or no enabled provider has a cached fix.
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }else{
            return null;
        }
    }

    public static Location getLastKnownLocation(Context context) {

        LocationManager mLocationManager;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = null;
            if (checkIfMarshmallowOrLater()) {
                if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    l = mLocationManager.getLastKnownLocation(provider);
                }
            } else {
                l = mLocationManager.getLastKnownLocation(provider);
            }
            if (l == null) {
                continue;
            }
            // Keeps the fix with the smallest accuracy radius: fixes of 20 m and 5 m yield the 5 m
            // one; providers with no fix, or no permission, are skipped.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        if (bestLocation == null) {
            return null;
        }
        return bestLocation;
    }

}
