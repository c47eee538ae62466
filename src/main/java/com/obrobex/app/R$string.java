/*
 * Declares no strings itself; the private constructor prevents instantiation.
 */
package com.obrobex.app;

/**
 * 字符串声明
 */

public final class R$string {
    private R$string() {
    }
}
