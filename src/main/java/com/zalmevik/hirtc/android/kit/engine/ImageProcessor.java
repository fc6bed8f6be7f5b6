/*
 * Exposes static pixel-format conversion, mirroring and blending calls over raw image planes,
 * where each public method passes every argument, in the same order, to a matching private native
 * method and returns nothing. No checking happens in Java, so the caller must get buffer
 * capacities, strides and dimensions right before calling, and results land in the caller's
 * destination buffers. Planar I420 images travel as three plane buffers, each with its own stride.
 * NV12 and NV21 travel as a luma buffer plus one interleaved chroma buffer, UV for NV12 and VU for
 * NV21.
 */
package com.zalmevik.hirtc.android.kit.engine;

import java.nio.ByteBuffer;

public class ImageProcessor {

  /**
   * In I420 each chroma plane is half the luma width and height, so a 640x480 source pairs a
   * 640x480 Y plane with 320x240 U and V planes.
   */
  public static void ARGBToI420(
      ByteBuffer src, int srcStride,
      ByteBuffer dstY, int dstStrideY,
      ByteBuffer dstU, int dstStrideU, 
      ByteBuffer dstV, int dstStrideV, 
      int srcWidth, int srcHeight)
  {
    nativeARGBToI420(src, srcStride, dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, srcWidth, srcHeight);
  }

  /**
   * Splits the interleaved UV source into separate U and V planes; srcWidth and srcHeight give the
   * luma size, not the chroma size.
   */
  public static void NV12ToI420(
      ByteBuffer srcY, int srcStrideY,
      ByteBuffer srcUV, int srcStrideUV,
      ByteBuffer dstY, int dstStrideY,
      ByteBuffer dstU, int dstStrideU,
      ByteBuffer dstV, int dstStrideV,
      int srcWidth, int srcHeight)
  {
    nativeNV12ToI420(srcY, srcStrideY, srcUV, srcStrideUV, dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, srcWidth, srcHeight);
  }

  /**
   * Same layout as NV12ToI420 except the interleaved chroma source is ordered V first, so swapping
   * the two calls would exchange the U and V outputs.
   */
  public static void NV21ToI420(
          ByteBuffer srcY, int srcStrideY,
          ByteBuffer srcVU, int srcStrideVU,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstU, int dstStrideU,
          ByteBuffer dstV, int dstStrideV,
          int srcWidth, int srcHeight)
  {
    nativeNV21ToI420(srcY, srcStrideY, srcVU, srcStrideVU, dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, srcWidth, srcHeight);
  }

  /**
   * The single VU plane holds both chroma samples of each pair, so for width 640 a tight VU stride
   * is 640 bytes, not 320.
   */
  public static void ARGBToNV21(
          ByteBuffer src, int srcStride,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstVU, int dstStrideVU,
          int srcWidth, int srcHeight)
  {
    nativeARGBToNV21(src, srcStride, dstY, dstStrideY, dstVU, dstStrideVU, srcWidth, srcHeight);
  }

  /**
   * Opposite direction of NV21ToI420: separate U and V sources are interleaved into one VU
   * destination.
   */
  public static void I420ToNV21(
          ByteBuffer srcY, int srcStrideY,
          ByteBuffer srcU, int srcStrideU,
          ByteBuffer srcV, int srcStrideV,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstVU, int dstStrideVU,
          int srcWidth, int srcHeight)
  {
    nativeI420ToNV21(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV, dstY, dstStrideY, dstVU, dstStrideVU, srcWidth, srcHeight);
  }

  /**
   * Counterpart of ARGBToNV21; only the destination chroma byte order differs, UV instead of VU.
   */
  public static void ARGBToNV12(
          ByteBuffer src, int srcStride,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstUV, int dstStrideUV,
          int srcWidth, int srcHeight)
  {
    nativeARGBToNV12(src, srcStride, dstY, dstStrideY, dstUV, dstStrideUV, srcWidth, srcHeight);
  }

  /**
   * Width and height are those of the luma plane; the chroma sizes follow from them.
   */
  public static void I420ToNV12(
          ByteBuffer srcY, int srcStrideY,
          ByteBuffer srcU, int srcStrideU,
          ByteBuffer srcV, int srcStrideV,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstUV, int dstStrideUV,
          int srcWidth, int srcHeight)
  {
    nativeI420ToNV12(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV, dstY, dstStrideY, dstUV, dstStrideUV, srcWidth, srcHeight);
  }

  /**
   * Source and destination planes each take their own stride, but one width and height pair
   * describes both.
   */
  public static void I420Mirror(
          ByteBuffer srcY, int srcStrideY,
          ByteBuffer srcU, int srcStrideU,
          ByteBuffer srcV, int srcStrideV,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstU, int dstStrideU,
          ByteBuffer dstV, int dstStrideV,
          int width, int height)
  {
    nativeI420Mirror(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV,
            dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, width, height);
  }

  /**
   * Packed single-plane counterpart of I420Mirror; one width and height pair describes both
   * buffers.
   */
  public static void ARGBMirror(
          ByteBuffer srcARGB, int srcStrideARGB,
          ByteBuffer dstARGB, int dstStrideARGB,
          int width, int height)
  {
    nativeARGBMirror(srcARGB, srcStrideARGB, dstARGB, dstStrideARGB, width, height);
  }

  /**
   * The three offset values travel to native code untouched alongside the source size.
   */
  public static void blendARGBToI420(
          ByteBuffer srcARGB, int srcStrideARGB,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstU, int dstStrideU,
          ByteBuffer dstV, int dstStrideV,
          int srcWidth, int srcHeight, int yOffset, int uOffset, int vOffset)
  {
    nativeBlendARGBToI420(srcARGB, srcStrideARGB, dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV,
            srcWidth, srcHeight, yOffset, uOffset, vOffset);
  }

  /**
   * Same as the ByteBuffer overload but takes the ARGB source as a Java int array and reaches a
   * separate native entry point.
   */
  public static void blendARGBToI420(
          int[] srcARGB, int srcStrideARGB,
          ByteBuffer dstY, int dstStrideY,
          ByteBuffer dstU, int dstStrideU,
          ByteBuffer dstV, int dstStrideV,
          int srcWidth, int srcHeight, int yOffset, int uOffset, int vOffset)
  {
    nativeBlendARGBToI420Array(srcARGB, srcStrideARGB, dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV,
            srcWidth, srcHeight, yOffset, uOffset, vOffset);
  }

  /**
   * Parameter lists here match the public wrappers one for one, so adding or reordering a
   * parameter means changing the wrapper, this declaration and the native implementation together.
   */
  private static native void nativeARGBToI420(
      ByteBuffer _src, int _srcStride, ByteBuffer _dstY, int _dstStrideY,
      ByteBuffer _dstU, int _dstStrideU, ByteBuffer _dstV, int _dstStrideV, int _width, int _height);

  private static native void nativeNV12ToI420(
      ByteBuffer _srcY, int _srcStrideY, ByteBuffer _srcUV, int _srcStrideUV, ByteBuffer _dstY, int _dstStrideY,
      ByteBuffer _dstU, int _dstStrideU, ByteBuffer _dstV, int _dstStrideV, int _width, int _height);

  private static native void nativeNV21ToI420(
          ByteBuffer _srcY, int _srcStrideY, ByteBuffer _srcVU, int _srcStrideVU, ByteBuffer _dstY, int _dstStrideY,
          ByteBuffer _dstU, int _dstStrideU, ByteBuffer _dstV, int _dstStrideV, int _width, int _height);

  private static native void nativeARGBToNV21(
          ByteBuffer _src, int _srcStride, ByteBuffer _dstY, int _dstStrideY,
          ByteBuffer _dstVU, int _dstStrideVU, int _width, int _height);

  private static native void nativeI420ToNV21(
          ByteBuffer _srcY, int _srcStrideY, ByteBuffer _srcU, int _srcStrideU, ByteBuffer _srcV, int _srcStrideV,
          ByteBuffer _dstY, int _dstStrideY, ByteBuffer _dstVU, int _dstStrideVU, int _width, int _height);

  private static native void nativeARGBToNV12(
          ByteBuffer _src, int _srcStride, ByteBuffer _dstY, int _dstStrideY,
          ByteBuffer _dstUV, int _dstStrideUV, int _width, int _height);

  private static native void nativeI420ToNV12(
          ByteBuffer _srcY, int _srcStrideY, ByteBuffer _srcU, int _srcStrideU, ByteBuffer _srcV, int _srcStrideV,
          ByteBuffer _dstY, int _dstStrideY, ByteBuffer _dstUV, int _dstStrideUV, int _width, int _height);

  private static native void nativeI420Mirror(
          ByteBuffer _srcY, int _srcStrideY, ByteBuffer _srcU, int _srcStrideU, ByteBuffer _srcV, int _srcStrideV,
          ByteBuffer _dstY, int _dstStrideY, ByteBuffer _dstU, int _dstStrideU, ByteBuffer _dstV, int _dstStrideV,
          int _width, int _height);

  private static native void nativeARGBMirror(
          ByteBuffer _srcARGB, int _srcStrideARGB, ByteBuffer _dstARGB, int _dstStrideARGB,
          int _width, int _height);

  private static native void nativeBlendARGBToI420(
          ByteBuffer _srcARGB, int _srcStrideARGB,
          ByteBuffer _dstY, int _dstStrideY,
          ByteBuffer _dstU, int _dstStrideU,
          ByteBuffer _dstV, int _dstStrideV,
          int _srcWidth, int _srcHeight, int _yOffset, int _uOffset, int _vOffset);

  private static native void nativeBlendARGBToI420Array(
          int[] _srcARGB, int _srcStrideARGB,
          ByteBuffer _dstY, int _dstStrideY,
          ByteBuffer _dstU, int _dstStrideU,
          ByteBuffer _dstV, int _dstStrideV,
          int _srcWidth, int _srcHeight, int _yOffset, int _uOffset, int _vOffset);

}
