/*
 * Stand-in for Matisse (not served): the Picasso-based image loader (see ImageEngine).
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
