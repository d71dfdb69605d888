// Replacement for zhihu Matisse (not served here): picks images through the system picker and
// hands back their Uris.
package com.zhihu.matisse.engine;

/** Loads the picker's thumbnails; the system picker draws its own. */
public interface ImageEngine {
}
