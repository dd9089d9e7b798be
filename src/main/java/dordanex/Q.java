/*
 * Static shortcuts to the application's resources and display metrics, each reached through
 * ReaderApplication.Self(), so they can be used only once that instance exists. getW and getH give
 * the shorter and longer screen side whatever the orientation, and getRealSize and getRealTextSize
 * scale a value by the screen density.
 */
package dordanex;

import android.content.res.Resources;

public class Q {

    public static Resources getResources(){
        return ReaderApplication.Self().getResources();
    }
    public static String getStr(int id){
        return ReaderApplication.Self().getResources().getString(id);
    }
    public static int getColor(int id){
        return ReaderApplication.Self().getResources().getColor(id);
    }

    public static float getDim(int id){
        return ReaderApplication.Self().getResources().getDimension(id);
    }
    public static int getInt(int id){
        return ReaderApplication.Self().getResources().getInteger(id);
    }

    public static float getScale(){
        return ReaderApplication.Self().getResources().getDisplayMetrics().scaledDensity;
    }
    public static float getDensity(){
        return ReaderApplication.Self().getResources().getDisplayMetrics().density;
    }
    public static float getSDensity(){
        return ReaderApplication.Self().getResources().getDisplayMetrics().scaledDensity;
    }

    public static float getW(){
        // Keeps the smaller side, so the value does not change on rotation; a 1080x1920 screen
        // gives 1080 in both portrait and landscape.
        int res = ReaderApplication.Self().getResources().getDisplayMetrics().widthPixels;
        if(res > ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels) res = ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels;
        return res;
    }

    public static float getRealSize(float num){
        return Q.getDensity() * num;
    }
    public static float getRealTextSize(float num){
        // Multiplies by density and divides by scaledDensity, which cancels the user's font scale;
        // with density 2 and scaledDensity 2.4, 12 gives 2*12/2.4 = 10.
        return Q.getDensity() * num/Q.getScale();
    }

    public static float getH(){
        // The larger side, so the same 1080x1920 screen gives 1920 in both orientations.
        int res = ReaderApplication.Self().getResources().getDisplayMetrics().widthPixels;
        if(res < ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels) res = ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels;
        return res;
    }

}
