/*
 * Callbacks the push service invokes on NavigationActivity.activity when it implements them.
 */
package com.sytarix.app.Helpers;

import com.sytarix.app.Model.ChatMessage;

public interface RefreshListner {
      public void onRefresh();
      public void onFetchChat(ChatMessage msg);
}
