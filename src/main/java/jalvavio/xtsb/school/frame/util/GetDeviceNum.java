/*
 * Returns a device UUID that is created once and then read back from SimpleStore.
 */
package jalvavio.xtsb.school.frame.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备号：首次生成一个 UUID，之后一直使用保存的值
 */
public class GetDeviceNum {
    private UUID uuid;

    public GetDeviceNum(Context context) {
        // 启动时设备注册在子线程，与主线程同时首次取号也只生成一个
        synchronized (GetDeviceNum.class) {
            String id = SimpleStore.getData(SimpleStore.PREFS_DEVICE_ID);
            // A stored "0" means no id yet; a fresh random UUID is saved in its place.
            if ("0".equals(id)) {
                id = UUID.randomUUID().toString();
                SimpleStore.putData(SimpleStore.PREFS_DEVICE_ID, id);
            }
            // UUID.fromString throws IllegalArgumentException if the stored text is not in UUID
            // form.
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
