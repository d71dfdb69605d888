// Replacement for zhihu Matisse (not served here): picks images through the system picker and
// hands back their Uris.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
