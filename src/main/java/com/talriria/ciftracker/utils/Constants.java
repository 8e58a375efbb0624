/*
 * Static helpers used across the app: preference keys and a service URL, window and locale setup,
 * input validators for account numbers, names, non-negative numbers and 15-character card codes,
 * inline error popups for searchable spinners, a bitmap watermark, and date parsing and formatting
 * between yyyy-MM-dd and dd-MM-yyyy. The methods share no state. The only calls between them are
 * validateAccountNum using countLeadingZeros and validateRationCard using validateName and
 * validateNumber. changeLanguage is the only method that writes preferences.
 */
package com.talriria.ciftracker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.camlib.utils.PrefManger;
import com.talriria.ciftracker.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nk.mobileapps.spinnerlib.SearchableMultiSpinner;
import nk.mobileapps.spinnerlib.SearchableSpinner;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

public class Constants {
    public static String version = "1.0";
    /**
     * Preference key under which changeLanguage stores the chosen language code.
     */
    public static final String  sp_lang ="lang";

    public static String sp_distID = "sp_distID";
    public static String sp_distName = "sp_distName";

    public static String sp_mandalID = "sp_mandalID";
    public static String sp_mandalName = "sp_mandalName";

    public static String sp_clusterID = "sp_clusterID";
    public static String sp_clusterName = "sp_clusterName";

    public static String empName = "empName";
    public static String mobileNo = "mobileNo";

    public static String sp_shgData = "shgData";

    public static String sp_cifTotal = "sp_cifTotal";
    public static String sp_OTSTotal = "sp_OTSTotal";
    public static String sp_OTSInterest = "sp_OTSInterest";

    /**
     * Web service endpoint; it is not final, so any assignment to it changes the value for every
     * later reader.
     */
    public static String BASE_URL = "http://203.0.113.10/pop_service/CIF_Tracker.asmx";

    /**
     * Sets the status bar to the given ARGB colour on API 21 and above and does nothing on older
     * versions; any exception is printed and swallowed, so the caller never sees a failure.
     */
    public static void setStatusbarColour(Activity activity, int color) {
        try {
            // setStatusBarColor and the system-bar flag exist only from Lollipop on, so earlier
            // devices skip both calls.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // let the window draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches this context's resources to the given language code and saves the code under
     * sp_lang so it can be read back later. The Configuration is freshly created, so only its
     * locale is set, and views that are already inflated keep their text until they are recreated.
     */
    public static void changeLanguage(String languageToLoad, Context context){
        Locale locale = new Locale(languageToLoad);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        PrefManger.putSharedPreferencesString(context,sp_lang,languageToLoad);
    }

//=============================================================================================

// Counts the leading "0" characters of str
public static int countLeadingZeros(String str,String S) {

    System.out.println("original: " + str);
    System.out.println("separator: "+S);

    int len = str.length();
    int count = 0;
    int end=0;
    // k and end advance together, so substring(k, end+1) is always the single character at k, and
    // the loop stops at the first character that is not "0". Example: "00120" reads "0", "0", "1"
    // and returns 2; an empty string skips the loop and returns 0.
    for(int k=0; k < len; k++) {

        String sub=str.substring(k,end+1);
        System.out.println("element: "+sub);

        if(sub.equals("0")){
            System.out.println("count: "+count);
            count++;
            end++;
        }else{break;}
    }
    return count;
}

//=============================================================================================

    public static boolean validateAccountNum(String accNumber,String accLenStr) {
        // Only these punctuation characters are rejected; letters, digits and spaces pass the scan
        // below.
        String spl = "!@#$%^&*()+=-[]\\';,./{}|\":<>?";
        int leng=countLeadingZeros(accNumber, "0");

        System.out.println("leng: " + leng);
        System.out.println("name.length(): " + accNumber.length());
        // Rejects empty input, "0" and any all-zero string of two or more characters, where the
        // leading-zero count equals the length ("000" gives 3 == 3). A single non-zero character
        // passes this guard and is then judged by the length rules.
        if(accNumber.length()>0 && !accNumber.equals("0") &&  (!(leng == accNumber.length()) || accNumber.length()==1)){
            boolean status = true;
            for (int i = 0; i < accNumber.length(); i++) {
                if (spl.indexOf(accNumber.charAt(i)) != -1) {
                    status = false;
                    break;
                }
            }

            if(status==true){

                // accLenStr "0" or "16" allows any length from 2 to 16; any other value is a
                // comma-separated list of exact allowed lengths.
                if(!accLenStr.equals("0")){

                    if(!accLenStr.equals("16")) {
                        int sFlag = 0;
                        // Each entry is trimmed and compared with the length as text, so "11, 14"
                        // accepts numbers of 11 or 14 characters; if nothing matches, sFlag stays
                        // 0 and the method returns false.
                        String[] spiltAccLen = accLenStr.split("\\,");
                        for (int x = 0; x < spiltAccLen.length; x++) {
                            if (spiltAccLen[x].trim().equals(accNumber.length() + "")) {
                                sFlag = 1;
                            }
                        }

                        return sFlag == 1 ? true : false;
                    }else{
                        return accNumber.length()>1 && accNumber.length()<=16 ? true : false;
                    }

                }else {

                    return accNumber.length()>1 && accNumber.length()<=16 ? true : false;
                }
            }else
                return false;

        }else{
            return false;
        }

    }

    /**
     * Focuses the spinner, sets an empty error on its selected view and shows error_msg in a
     * 260-pixel-wide popup anchored to the spinner. getSelectedView must return a TextView,
     * otherwise the cast throws.
     */
    public static void setSPError(Activity activity, SearchableSpinner spinner, String error_msg){
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.requestFocus();
        ((TextView)spinner.getSelectedView()).setError("");

        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = activity.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.textview_hint, null);
        TextView txtView = popupView.findViewById(R.id.tv_errormsg);
        txtView.setTextColor(Color.WHITE);
        txtView.setText(error_msg);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(260 );
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An x offset of the spinner width minus 260 lines up the popup's right edge with the
        // spinner's right edge, e.g. 600 wide gives 340. The y offset of minus half the height
        // pulls the popup up over the spinner's lower half.
        popupWindow.showAsDropDown(spinner, spinner.getWidth() - popupWindow.getWidth(), -spinner.getHeight() / 2);
        // isAboveAnchor only reflects the placement once showAsDropDown has run, so the background
        // is chosen afterwards; the "above" variant is used when the popup could not fit below.
        if (popupWindow.isAboveAnchor())
        {
            popupView.setBackgroundResource(R.drawable.popup_inline_error_above_holo_light);
        }
        else
        {
            popupView.setBackgroundResource(R.drawable.popup_inline_error_holo_light);
        }

    }

    /**
     * Same popup as the SearchableSpinner overload, for the multi-select spinner; a change to one
     * overload should be made in the other as well.
     */
    public static void setSPError(Activity activity, SearchableMultiSpinner spinner, String error_msg){
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        spinner.requestFocus();
        ((TextView)spinner.getSelectedView()).setError("");

        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = activity.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.textview_hint, null);
        TextView txtView = popupView.findViewById(R.id.tv_errormsg);
        txtView.setTextColor(Color.WHITE);
        txtView.setText(error_msg);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(260 );
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(spinner, spinner.getWidth() - popupWindow.getWidth(), -spinner.getHeight() / 2);
        if (popupWindow.isAboveAnchor())
        {
            popupView.setBackgroundResource(R.drawable.popup_inline_error_above_holo_light);
        }
        else
        {
            popupView.setBackgroundResource(R.drawable.popup_inline_error_holo_light);
        }

    }

    /**
     * Accepts text longer than 2 characters that contains none of the listed punctuation and no
     * digit, so "Abc" is true while "Ab" and "A2c" are false.
     */
    public static boolean validateName(String name) {
        String spl = "!@#$%^&*()+=-[]\\';,./{}|\":<>?0987654321";

        if (name.length() > 2) {
            boolean status = true;

            for (int i = 0; i < name.length(); i++) {
                if (spl.indexOf(name.charAt(i)) != -1) {
                    status = false;
                    break;
                }

            }

            if (status == true) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

//=============================================================================================

public static boolean validateNumber(String number) {
    // Returns true for an empty string, which counts as 0, and for anything Double.parseDouble
    // reads as zero or more. A leading "-" is rejected without parsing. Null or unparsable text
    // ends in the catch and gives false. Example: "12.5" gives true; "-3", "abc" and "NaN" give
    // false, the last because NaN >= 0 is false.
    boolean status = false;
    try {
        System.out.println("Number Length: "+number.length());
        if (number.length() >= 0) {
            double value =0;
            if(number.length()!=0){
                if(number.substring(0, 1).equals("-")) {
                    System.out.println("Step 1"+number);
                    value=-1;
                }else{
                    value = Double.parseDouble(number);
                }
            }else{value=0;}
            if (value >= 0) {
                status = true;
            } else {
                status = false;
            }
        }
    } catch (Exception e) {
        status = false;
    }
    return status;
}

    /**
     * Accepts only 15-character text with no space or listed punctuation. Its first three
     * characters must pass validateName and match a prefix below, and the next four must pass
     * validateNumber; characters 7 to 14 are only checked against spl. Example: "wap1234abcdefgh"
     * is true.
     */
    public static boolean validateRationCard(String name) {

        System.out.println("name: " + name);
        String spl = " !@#$%^&*()+=-[]\\';,./{}|\":<>?";
        java.util.Vector<String> cards = new java.util.Vector<String>();
        cards.addElement("WAP");
        cards.addElement("PAP");
        cards.addElement("RAP");
        cards.addElement("TAP");
        cards.addElement("YAP");
        cards.addElement("wap");
        cards.addElement("pap");
        cards.addElement("rap");
        cards.addElement("tap");
        cards.addElement("yap");
        if (name.length() == 15) {
            boolean status = true;
            for (int i = 0; i < name.length(); i++) {
                if (spl.indexOf(name.charAt(i)) != -1) {
                    status = false;
                    break;
                }

            }

            // The prefix must be three non-digits and characters 3 to 6 must be text that
            // Double.parseDouble reads as non-negative.
            if(!validateName(name.substring(0,3)) || !validateNumber(name.substring(3,7))){
                status=false;
            }

            // Lower-casing the prefix makes "WAP" and "wap" both match the lower-case entries.
            if(!cards.contains(name.toLowerCase().substring(0,3))){
                status=false;
            }

            if (status == true) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }


    /**
     * Returns a new ARGB_8888 copy of source with the arrow_blue drawable drawn in its
     * bottom-right corner, scaled to 40% of the source height with its aspect ratio kept. The
     * source bitmap is left unchanged. Example: a 1000x800 source and a 50x100 mark give scale
     * 3.2, so the mark is 160x320 and is placed at (840, 480).
     */
    public static Bitmap addWatermark(Resources res, Bitmap source) {
        int w, h;
        Canvas c;
        Paint paint;
        Bitmap bmp, watermark;
        Matrix matrix;
        float scale;
        RectF r2 = new RectF();
        w = source.getWidth();
        h = source.getHeight();
        // Create the new bitmap
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // Copy the original bitmap into the new one
        c = new Canvas(bmp);
        c.drawBitmap(source, 0, 0, paint);
        // Load the watermark
        watermark = BitmapFactory.decodeResource(res, R.drawable.arrow_blue);
        // Scale the watermark to be approximately 40% of the source image height
        scale = (float) (((float) h * 0.40) / (float) watermark.getHeight());
        // Create the matrix
        matrix = new Matrix();
        // Scaling is applied first, so the translation added later is in output pixels and is not
        // scaled itself.
        matrix.postScale(scale, scale);
        // Determine the post-scaled size of the watermark
        r2.set(0, 0, watermark.getWidth(), watermark.getHeight());
        // mapRect turns the mark's bounds into their scaled size, which sets the bottom-right
        // offset.
        matrix.mapRect(r2);
        // Move the watermark to the bottom right corner
        matrix.postTranslate(w - r2.width(), h - r2.height());
        // Draw the watermark
        c.drawBitmap(watermark, matrix, paint);
        // Free up the bitmap memory
        watermark.recycle();

        return bmp;
    }

    /**
     * Reads a date split on "-": a first part longer than two characters means yyyy-MM-dd,
     * otherwise dd-MM-yyyy. The month is reduced by 1 because Calendar months start at 0, and the
     * time of day stays at the current time. Fewer than three parts or non-numeric parts throw.
     */
    public static Calendar getDateField(String date){
        String[] temp=date.split("\\-");
        Calendar cal=Calendar.getInstance();
        if(temp[0].length()>2) {
            cal.set(YEAR, Integer.parseInt(temp[0]));
            cal.set(MONTH, Integer.parseInt(temp[1]) - 1);
            cal.set(DAY_OF_MONTH, Integer.parseInt(temp[2]));
        }else{
            cal.set(YEAR, Integer.parseInt(temp[2]));
            cal.set(MONTH, Integer.parseInt(temp[1]) - 1);
            cal.set(DAY_OF_MONTH, Integer.parseInt(temp[0]));
        }
        return cal;
    }



    /**
     * Parses like getDateField but moves the day one ahead. The default lenient Calendar carries
     * any overflow, so day 31 of a 31-day month becomes day 1 of the next month.
     */
    public static Calendar getDateFieldRepay(String date){
        String[] temp=date.split("\\-");
        Calendar cal=Calendar.getInstance();
        if(temp[0].length()>2) {
            cal.set(YEAR, Integer.parseInt(temp[0]));
            cal.set(MONTH, Integer.parseInt(temp[1]) - 1);
            cal.set(DAY_OF_MONTH, Integer.parseInt(temp[2])+1);
        }else{
            cal.set(YEAR, Integer.parseInt(temp[2]));
            cal.set(MONTH, Integer.parseInt(temp[1]) - 1);
            cal.set(DAY_OF_MONTH, Integer.parseInt(temp[0])+1);
        }
        return cal;
    }

    /**
     * Formats the date as yyyy-MM-dd in the default time zone with month and day zero-padded;
     * Calendar month index 2 prints as "03".
     */
    public static String getDateString(Date d) {
        String date;
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        date = year + "-" + (month<10?"0"+month:month) + "-" + (day<10?"0"+day:day);

        return date;
    }

    /**
     * Reverses the three dash-separated parts, turning yyyy-MM-dd into dd-MM-yyyy and back again;
     * padding stays as given, and fewer than three parts throw.
     */
    public static String getDateStringYD_DY(String d) {
        String date="";

        String[] temp=d.split("\\-");

        date=temp[2]+"-"+temp[1]+"-"+temp[0];

        return date;
    }

    /**
     * Applies the same reversal to the date before the first space and appends the second
     * space-separated part unchanged. Input without a space throws when time[1] is read.
     */
    public static String getDateStringYD_DY_Time(String datetime) {
        String date="";

        String[] time=datetime.split("\\ ");
        String[] temp=time[0].split("\\-");

        date=temp[2]+"-"+temp[1]+"-"+temp[0]+" "+time[1];

        return date;
    }
}
