package com.brivania.platform.util;

import com.brivania.core.utils.FYNoLineClickSpan;

/**
 * The platform's name for core's clickable span without underline.
 */
public abstract class FYPNoLineClickSpan extends FYNoLineClickSpan {
}
