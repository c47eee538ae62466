/*
 * Holds no fields; the private constructor stops instantiation from outside.
 */
package com.obrobex.app;

/**
 * 颜色引用资源
 */

public final class R$color {
    private R$color() {
    }
}
