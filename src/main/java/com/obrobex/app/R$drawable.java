/*
 * No members besides a private constructor, so nothing can create an instance.
 */
package com.obrobex.app;

/**
 * 可绘制资源
 */
public final class R$drawable {
    private R$drawable() {
    }
}
