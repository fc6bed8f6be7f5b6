/*
 * Stand-in for Matisse (not served): the image loader of Matisse's own gallery UI. The system
 * picker that the stand-in uses draws its own thumbnails, so an engine is only kept.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
