package com.bradalor.hailianphone.util;

/** Files on the TF card through the storage access framework: {@link hisense.phone.monitor.utils.DocumentUtil}. */
public class DocumentUtil extends hisense.phone.monitor.utils.DocumentUtil {
}
