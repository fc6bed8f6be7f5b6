package com.bradalor.hailianphone.util;

/** Free space of the recording storage: {@link hisense.phone.monitor.utils.StorageSizeUtil}. */
public class StorageSizeUtil extends hisense.phone.monitor.utils.StorageSizeUtil {
}
