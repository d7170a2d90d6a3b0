// Stand-in for the radio: Robolectric makes no phone, so the default phone is a GsmCdmaPhone
// made without its constructor; android-all's own isOtaSpNumber then judges the number.
package com.android.internal.telephony;

import java.lang.reflect.Field;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import sun.misc.Unsafe;

@Implements(PhoneFactory.class)
public class ShadowPhoneFactory {
    @Implementation
    protected static Phone getDefaultPhone() throws Exception {
        Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // Each call gives a new phone; PhoneFactory returns one shared instance.
        return (Phone) ((Unsafe) unsafe.get(null)).allocateInstance(GsmCdmaPhone.class);
    }
}
