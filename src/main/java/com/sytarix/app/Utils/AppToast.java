/*
 * Shows short or long toasts through static methods that use the Context stored by the last
 * AppToast constructed, so one must be constructed before either method is called.
 */
package com.sytarix.app.Utils;

import android.content.Context;
import android.widget.Toast;

public class AppToast {
  static  Context ctx;
  public  AppToast(Context context){
      ctx=context;
  }
  public static void shortToast(String Message){
      Toast.makeText(ctx,Message,Toast.LENGTH_SHORT).show();
  }
  public static void longToast(String Message){
      Toast.makeText(ctx,Message,Toast.LENGTH_LONG).show();
  }
}
