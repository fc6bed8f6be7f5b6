/*
 * Stand-in for the native part of the RTC kit's media engine (libhicloud_webrtc_native): the
 * engine is not rebuilt. Build info and the clock tick rate come from this build and the system;
 * the ARGB-to-I420 blend the watermark uses is done here for real; the audio codec factories hand
 * out empty handles and the audio input proxy's settings are not kept, since no native audio
 * device exists to take them.
 */
#include <jni.h>
#include <stdint.h>
#include <unistd.h>

JNIEXPORT jstring JNICALL Java_com_zalmevik_hirtc_android_kit_engine_HiCloudUtils_nativeGetBuildCommit(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jstring JNICALL Java_com_zalmevik_hirtc_android_kit_engine_HiCloudUtils_nativeGetBuildTime(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, __DATE__ " " __TIME__);
}

/* Clock ticks per second, the unit of the CPU times in /proc/stat. */
JNIEXPORT jint JNICALL Java_com_zalmevik_hirtc_android_kit_engine_HiCloudUtils_nativeGetTicks(JNIEnv *env, jclass cls) {
    long ticks = sysconf(_SC_CLK_TCK);
    return (jint) (ticks > 0 ? ticks : 100);
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_hirtc_android_kit_engine_adec_HiCloudAudioDecoderFactoryFactory_nativeCreateHiCloudAudioDecoderFactory(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_zalmevik_hirtc_android_kit_engine_adec_HiCloudAudioEncoderFactoryFactory_nativeCreateHiCloudAudioEncoderFactory(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_zalmevik_hirtc_android_kit_engine_audio_AudioInputProxy_nativeSetParameters(JNIEnv *env, jobject self,
        jlong native_input, jint sample_rate, jint channels, jint buffer_size) {
}

JNIEXPORT void JNICALL Java_com_zalmevik_hirtc_android_kit_engine_audio_AudioInputProxy_nativeSetCustomAudioSource(JNIEnv *env, jobject self,
        jlong native_input, jboolean use) {
}

static uint8_t clamp255(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

/*
 * Blends ARGB pixels (0xAARRGGBB words, stride in bytes) over an I420 frame by their alpha; the
 * offsets give the top-left sample in each plane. BT.601 limited-range colours.
 */
static void blend_argb_to_i420(const uint8_t *argb, int stride_argb, uint8_t *y, int stride_y, uint8_t *u,
                               int stride_u, uint8_t *v, int stride_v, int width, int height, int y_off, int u_off,
                               int v_off) {
    for (int row = 0; row < height; row++) {
        const uint32_t *src = (const uint32_t *) (argb + (long) row * stride_argb);
        for (int col = 0; col < width; col++) {
            uint32_t p = src[col];
            int a = (int) (p >> 24), r = (int) ((p >> 16) & 255), g = (int) ((p >> 8) & 255), b = (int) (p & 255);
            if (a == 0) {
                continue;
            }
            int py = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
            uint8_t *dy = y + y_off + (long) row * stride_y + col;
            *dy = clamp255((py * a + *dy * (255 - a)) / 255);
            if ((row & 1) == 0 && (col & 1) == 0) {
                int pu = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int pv = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                uint8_t *du = u + u_off + (long) (row >> 1) * stride_u + (col >> 1);
                uint8_t *dv = v + v_off + (long) (row >> 1) * stride_v + (col >> 1);
                *du = clamp255((pu * a + *du * (255 - a)) / 255);
                *dv = clamp255((pv * a + *dv * (255 - a)) / 255);
            }
        }
    }
}

JNIEXPORT void JNICALL Java_com_zalmevik_hirtc_android_kit_engine_ImageProcessor_nativeBlendARGBToI420(JNIEnv *env, jclass cls,
        jobject src, jint src_stride, jobject dst_y, jint stride_y, jobject dst_u, jint stride_u, jobject dst_v,
        jint stride_v, jint width, jint height, jint y_off, jint u_off, jint v_off) {
    blend_argb_to_i420((*env)->GetDirectBufferAddress(env, src), src_stride, (*env)->GetDirectBufferAddress(env, dst_y),
            stride_y, (*env)->GetDirectBufferAddress(env, dst_u), stride_u, (*env)->GetDirectBufferAddress(env, dst_v),
            stride_v, width, height, y_off, u_off, v_off);
}

JNIEXPORT void JNICALL Java_com_zalmevik_hirtc_android_kit_engine_ImageProcessor_nativeBlendARGBToI420Array(JNIEnv *env, jclass cls,
        jintArray src, jint src_stride, jobject dst_y, jint stride_y, jobject dst_u, jint stride_u, jobject dst_v,
        jint stride_v, jint width, jint height, jint y_off, jint u_off, jint v_off) {
    jint *argb = (*env)->GetIntArrayElements(env, src, NULL);
    blend_argb_to_i420((const uint8_t *) argb, src_stride, (*env)->GetDirectBufferAddress(env, dst_y), stride_y,
            (*env)->GetDirectBufferAddress(env, dst_u), stride_u, (*env)->GetDirectBufferAddress(env, dst_v), stride_v,
            width, height, y_off, u_off, v_off);
    (*env)->ReleaseIntArrayElements(env, src, argb, JNI_ABORT);
}
