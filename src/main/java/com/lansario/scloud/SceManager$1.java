/*
 * Runnable that sends one request to the stop URL the manager builds for val$url; both fields must
 * be set before run.
 */
package com.lansario.scloud;

import com.lansario.scloud.util.DeviceInfo;

class SceManager$1 implements Runnable {
   String val$url;
   SceManager val$manager;

   @Override
   public void run() {
      DeviceInfo.requestString(this.val$manager.buildStopUrl(this.val$url), null);
   }
}
