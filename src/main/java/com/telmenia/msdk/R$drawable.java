package com.telmenia.msdk;

/**
 * AAPT 生成的资源类 —— 存放图片资源的 ID，这些 ID 是 aapt 工具根据 res/ 目录里的文件自动生成的。
 */
public final class R$drawable {
    public static final int drawableId = 2131165585;

    /**
     * Private constructor: this holder of generated IDs is never instantiated.
     */
    private R$drawable() {}
}
