/*
 * Builds a client-info-update message and sends it on as ib.Notification, with an extra map that
 * may carry a hashed identifier string and a space id; all of it is skipped when j_2.d() is true
 * or when neither c_4 returns a value nor aw's a_5() is true.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.aw;
import com.xiaomi.push.bo;
import com.xiaomi.push.ib;
import com.xiaomi.push.il;
import com.xiaomi.push.ja;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

class MiPushClient$3 implements Runnable {
    MiPushClient$3() {
    }

    @Override
    public void run() {
        String imeiValue;
        if (!com.xiaomi.push.j_2.d() && (com.xiaomi.push.i_2.c_4(MiPushClient.sContext) != null || aw.a(MiPushClient.sContext).a_5())) {
            ja notification = new ja();
            notification.b(b.a(MiPushClient.sContext).a_5());
            notification.c(il.ClientInfoUpdate.a_5);
            notification.a(bd.a());
            notification.a(new HashMap());
            String imeiMd5 = "";
            String imei = com.xiaomi.push.i_2.c_4(MiPushClient.sContext);
            if (!TextUtils.isEmpty(imei)) {
                imeiMd5 = "" + bo.a(imei);
            }
            String extraId = com.xiaomi.push.i_2.e(MiPushClient.sContext);
            // The comma-joined form is used only when both parts are non-empty; with an empty hash
            // but a present extraId, imeiValue stays empty and no imei_md5 entry is stored.
            if (TextUtils.isEmpty(imeiMd5) || TextUtils.isEmpty(extraId)) {
                imeiValue = imeiMd5;
            } else {
                imeiValue = imeiMd5 + "," + extraId;
            }
            if (!TextUtils.isEmpty(imeiValue)) {
                notification.a_8().put("imei_md5", imeiValue);
            }
            // Called before space_id is put, so at this point the fresh map holds at most the
            // imei_md5 entry.
            aw.a(MiPushClient.sContext).a(notification.a_8());
            int spaceId = com.xiaomi.push.i_2.a();
            // Negative results are dropped, so space_id appears only for zero or more.
            if (spaceId >= 0) {
                notification.a_8().put("space_id", Integer.toString(spaceId));
            }
            ak.a(MiPushClient.sContext).a(notification, ib.Notification, false, null);
        }
    }
}
