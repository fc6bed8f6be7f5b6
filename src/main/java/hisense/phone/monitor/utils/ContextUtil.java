package hisense.phone.monitor.utils;

/** The application Context holder: {@link com.serenegiant.utils.ContextUtil}. */
public class ContextUtil extends com.serenegiant.utils.ContextUtil {
}
